/*
 * Stand-in for me.imid.swipebacklayout.lib.ViewDragHelper of the SwipeBackLayout library
 * (me.imid.swipebacklayout), which no registry serves for AndroidX. Only the edge flag the app
 * reads is here; SwipeBackLayout drags with androidx's ViewDragHelper.
 */
package me.imid.swipebacklayout.lib;

public class ViewDragHelper {

    /**
     * Edge flag for the left edge of the view.
     */
    public static final int EDGE_LEFT = androidx.customview.widget.ViewDragHelper.EDGE_LEFT;
}
