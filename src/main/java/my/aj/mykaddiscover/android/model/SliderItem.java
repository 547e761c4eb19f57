/*
 * Immutable holder of one image string, given at construction and readable through getImage.
 */
package my.aj.mykaddiscover.android.model;

public class SliderItem {

    private String image;

    public SliderItem(String imgUrl) {
        this.image = imgUrl;
    }

    public String getImage() {
        return image;
    }
}
