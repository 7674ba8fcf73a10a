/*
 * Callback the drawer holders use to report a clicked row's adapter position.
 */
package com.privevex.hwzreader.drawer.adapter;

public interface DrawerListener {

    void onItemClick(int position);

}
