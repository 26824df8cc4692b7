package galvario.stereogramviewer.model;

/**
 * A stereogram by its file name in the app's files, such as "21.jpg".
 */
public class StereoImage {
    private String name;

    public StereoImage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
