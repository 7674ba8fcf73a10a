/*
 * Backs a grid of local images that the user can mark, up to a fixed maximum. Each Image carries
 * its own selected flag, and selectedCount mirrors how many flags are set: setImages recounts it,
 * while toggleSelection and clearSelection update it along with the flags. getSelectedPaths
 * gathers the file paths of the marked images. Each cell loads its thumbnail from the image's file
 * path with Picasso and shows a mark when selected.
 */
package com.privevex.hwzreader.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.entity.Image;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickerAdapter extends BaseAdapter {
    private List<Image> images;
    /**
     * Kept equal to the number of images whose selected flag is set.
     */
    private int selectedCount;
    private int maxSelection;

    public ImagePickerAdapter(int maxSelection) {
        images = new ArrayList<>();
        this.maxSelection = maxSelection;
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public Image getImage(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each Image's own id rather than its position.
        return images.get(position).getId();
    }

    public void setImages(List<Image> images) {
        // The list is stored as given, and selectedCount is recounted from its selected flags.
        this.images = images;
        selectedCount = 0;
        for (Image image: images) {
            if (image.isSelected()) {
                selectedCount++;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * @return false if selection count reached max and cannot select anymore.
     */
    public boolean toggleSelection(int position) {
        boolean select = !images.get(position).isSelected();
        // Example: with maxSelection 3 and 3 selected, selecting another gives 4 and is refused,
        // while deselecting one gives 2 and goes through.
        int newSelectedCount = select ? selectedCount + 1 : selectedCount - 1;
        if (newSelectedCount > maxSelection) {
            // A refused toggle changes nothing and skips the redraw.
            return false;
        } else {
            images.get(position).setSelected(select);
            selectedCount = newSelectedCount;
        }
        notifyDataSetChanged();
        return true;
    }

    public String[] getSelectedPaths() {
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (Image image: images) {
            if (image.isSelected()) {
                selectedPaths.add(image.getData());
            }
        }
        // Paths come out in reverse list order, so the selected image latest in the list is first.
        Collections.reverse(selectedPaths);
        String[] pathArray = new String[selectedPaths.size()];
        return selectedPaths.toArray(pathArray);
    }

    public void clearSelection() {
        for (Image image: images) {
            image.setSelected(false);
        }
        selectedCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        // Cells are recycled: a new view stores its holder as its tag, and a reused view gets the
        // holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_picker_item, parent, false);
            holder = new ImageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        Image image = getImage(position);
        holder.bind(image);

        return convertView;
    }

    private class ImageViewHolder {
        private View selectedMark;
        private ImageView thumb;

        private ImageViewHolder(View convertView) {
            thumb = (ImageView) convertView.findViewById(R.id.squared_image);
            selectedMark = convertView.findViewById(R.id.selected);
        }

        public void bind(Image image) {
            // Loads the file at the image's data path, scaled to the cell and center-cropped.
            Picasso.get().load(new File(image.getData())).fit().centerCrop().into(thumb);
            selectedMark.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);
        }
    }
}
