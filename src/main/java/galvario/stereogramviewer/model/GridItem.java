package galvario.stereogramviewer.model;

import java.io.Serializable;

/**
 * One cell of a grid: an image from a drawable (imageThumb) or, when that is 0, from a file path.
 * Serializable so that a list of them can travel as an Intent extra.
 */
public class GridItem implements Serializable {
    private int type;
    private int imageThumb;
    private int id;
    private String imagePath;

    public GridItem(int type, int imageThumb, int id, String imagePath) {
        this.type = type;
        this.imageThumb = imageThumb;
        this.id = id;
        this.imagePath = imagePath;
    }

    public int getType() {
        return type;
    }

    public int getImageThumb() {
        return imageThumb;
    }

    public String getImagePath() {
        return imagePath;
    }
}
