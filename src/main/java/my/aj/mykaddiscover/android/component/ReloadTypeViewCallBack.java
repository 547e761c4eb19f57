package my.aj.mykaddiscover.android.component;

/**
 * Tap on a row of the reload type list.
 */
public interface ReloadTypeViewCallBack {
    void callOnClick(int position);
}
