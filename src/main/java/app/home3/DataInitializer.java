/*
 * Declares two setup hooks: one for a screen's views, one for its data.
 */
package app.home3;

public interface DataInitializer {

    void initView();

    void initData();
}
