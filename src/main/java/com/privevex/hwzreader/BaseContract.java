package com.privevex.hwzreader;

/**
 * Base of the provider contract.
 */
public class BaseContract {
}
