/*
 * Configures a page header layout. headerBuild finds the header container by id, under either an
 * Activity or a View, and looks up each child widget. It then hides them all and shows the set
 * that belongs to the chosen header type. After that, callers set titles, button text and locate
 * text through accessors that do nothing, or return null, when the container was not found. Each
 * build wires the back button to finish the activity. A popup options window can be inflated
 * separately with setGoOptions.
 */
package com.t0750.dd.interfaces;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.t0750.dd.R;

public class HeaderOptions {
    /**
     * Root container. Whether it is null is the guard, via getHeader(), that every other method
     * checks before touching child widgets.
     */
    private ViewGroup header;
    /**
     * locateText and locateArrow are looked up inside this group rather than directly under
     * header.
     */
    private ViewGroup exLocateLayout;
    private ViewGroup searchPanel;
    public ImageView goBack;
    public ImageView goAdd;
    public TextView goSave;
    public TextView postButton;
    public ImageView goSearch;
    public ImageView goSingleSearch;
    public ImageView doSearch;
    public ImageView goOptions;
    public View yLine;
    public TextView firstShopTitle;
    public Spinner searchSpinner;
    public TextView pageTitle;
    public EditText txtSearch;
    public TextView locateText;
    public ImageView locateArrow;
    public TextView prevButton;
    public TextView nextButton;
    /**
     * Set only by setGoOptions. Until then, the getters return null.
     */
    private View optionsView;
    private PopupWindow optionsWindow;

    /**
     * Header type codes for headerBuild. Each is a final int with a constant initializer, which
     * lets the switch use them as case labels. CUSTOM has no case, so, like any unknown code, it
     * leaves every widget hidden after reset.
     */
    public final int INDEX = 0;
    public final int NORMAL = 1;
    public final int ExOPTIONS = 2;
    public final int ExPLUS = 3;
    public final int ExPlusSearch = 4;
    public final int BUTTON = 5;
    public final int ExLocateSearch = 6;
    public final int Search = 7;
    public final int Step = 8;
    public final int StepStart = 9;
    public final int StepEnd = 10;
    public final int ExSearch = 11;
    public final int CUSTOM = 12;
    public final int FullSearch = 13;

    /**
     * Casts the view's context to Activity so the back button can finish it. A context that is not
     * an Activity throws ClassCastException here.
     */
    public void headerBuild(View view, int headerID, int headerType) {
        // findViewById returns null when the id is absent. header then stays null and every
        // guarded method becomes a no-op.
        header = (ViewGroup) view.findViewById(headerID);
        headerBuild(headerType);
        Activity activity = (Activity) view.getContext();
        setGoBack(activity);
    }

    /**
     * Same as the View variant, but the container is looked up in the activity's own layout.
     */
    public void headerBuild(final Activity activity, int headerID, final int headerType) {
        header = (ViewGroup) activity.findViewById(headerID);
        headerBuild(headerType);
        // Must run after headerBuild, which is where goBack gets looked up.
        setGoBack(activity);
    }

    /**
     * The type-specific switch runs only after all widgets are found and hidden.
     */
    private void headerBuild(final int headerType) {
        if (getHeader()) {
            exLocateLayout = (ViewGroup) header.findViewById(R.id.exLocateLayout);
            locateText = (TextView) exLocateLayout.findViewById(R.id.locateText);
            locateArrow = (ImageView) exLocateLayout.findViewById(R.id.locateArrow);
            searchPanel = (ViewGroup) header.findViewById(R.id.searchPanel);
            doSearch = (ImageView) header.findViewById(R.id.doSearch);
            goBack = (ImageView) header.findViewById(R.id.goBack);
            goSearch = (ImageView) header.findViewById(R.id.goSearch);
            goSingleSearch = (ImageView) header.findViewById(R.id.goSingleSearch);
            goOptions = (ImageView) header.findViewById(R.id.goOptions);
            goAdd = (ImageView) header.findViewById(R.id.goAdd);
            goSave = (TextView) header.findViewById(R.id.goSave);
            postButton = (TextView) header.findViewById(R.id.postButton);
            prevButton = (TextView) header.findViewById(R.id.prevButton);
            nextButton = (TextView) header.findViewById(R.id.nextButton);
            yLine = header.findViewById(R.id.yLine);
            pageTitle = (TextView) header.findViewById(R.id.pageTitle);
            firstShopTitle = (TextView) header.findViewById(R.id.firstShopTitle);
            txtSearch = (EditText) header.findViewById(R.id.searchText);
            searchSpinner = (Spinner) header.findViewById(R.id.searchSpinner);
            // Hiding everything first gives each type the same blank starting point, so rebuilding
            // with another type leaves no earlier widgets showing. reset does not touch
            // locateArrow, doSearch or txtSearch.
            reset();
            // For example, ExPLUS (3) shows goAdd, and nonIndex adds goBack, yLine and pageTitle.
            switch (headerType) {
                case INDEX:
                    firstShopTitle.setVisibility(View.VISIBLE);
                    break;
                case NORMAL:
                    nonIndex();
                    break;
                // Shows the locate layout and single search without a back button or page title.
                case ExLocateSearch:
                    firstShopTitle.setVisibility(View.VISIBLE);
                    exLocateLayout.setVisibility(View.VISIBLE);
                    goSingleSearch.setVisibility(View.VISIBLE);
                    break;
                case ExOPTIONS:
                    goOptions.setVisibility(View.VISIBLE);
                    nonIndex();
                    break;
                case ExPLUS:
                    goAdd.setVisibility(View.VISIBLE);
                    nonIndex();
                    break;
                case ExPlusSearch:
                    goSearch.setVisibility(View.VISIBLE);
                    goAdd.setVisibility(View.VISIBLE);
                    nonIndex();
                    break;
                case ExSearch:
                    firstShopTitle.setVisibility(View.VISIBLE);
                    goSingleSearch.setVisibility(View.VISIBLE);
                    break;
                case BUTTON:
                    postButton.setVisibility(View.VISIBLE);
                    nonIndex();
                    break;
                // Same as Search, plus the spinner.
                case FullSearch:
                    goBack.setVisibility(View.VISIBLE);
                    yLine.setVisibility(View.VISIBLE);
                    searchSpinner.setVisibility(View.VISIBLE);
                    searchPanel.setVisibility(View.VISIBLE);
                    break;
                case Search:
                    goBack.setVisibility(View.VISIBLE);
                    yLine.setVisibility(View.VISIBLE);
                    searchPanel.setVisibility(View.VISIBLE);
                    break;
                // The step types differ only in their navigation controls. StepStart has back and
                // next, Step has prev and next, and StepEnd has prev and save.
                case Step:
                    firstShopTitle.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    break;
                case StepStart:
                    firstShopTitle.setVisibility(View.VISIBLE);
                    goBack.setVisibility(View.VISIBLE);
                    yLine.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    break;
                case StepEnd:
                    firstShopTitle.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                    goSave.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True once headerBuild has found the container.
     */
    public boolean getHeader() {
        return header != null;
    }

    /**
     * Returns the container only when it exists and the caller passes true. Passing false always
     * yields null.
     */
    public ViewGroup getHeader(boolean hasHeader) {
        if (!getHeader() || !hasHeader) {
            return null;
        }
        return header;
    }

    /**
     * Public, so a caller can hide every managed widget after a build before showing its own set.
     */
    public void reset() {
        if (getHeader()) {
            exLocateLayout.setVisibility(View.GONE);
            searchPanel.setVisibility(View.GONE);
            goBack.setVisibility(View.GONE);
            goSearch.setVisibility(View.GONE);
            goSingleSearch.setVisibility(View.GONE);
            goOptions.setVisibility(View.GONE);
            goAdd.setVisibility(View.GONE);
            yLine.setVisibility(View.GONE);
            goSave.setVisibility(View.GONE);
            pageTitle.setVisibility(View.GONE);
            firstShopTitle.setVisibility(View.GONE);
            postButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            searchSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The back arrow, divider and page title shared by the secondary page types.
     */
    private void nonIndex() {
        if (getHeader()) {
            goBack.setVisibility(View.VISIBLE);
            yLine.setVisibility(View.VISIBLE);
            pageTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setPageTitle(String title) {
        if (getHeader()) {
            pageTitle.setText(title);
        }
    }

    /**
     * Returns null, not an empty string, when there is no header.
     */
    public String getPageTitle() {
        return getHeader() ? pageTitle.getText().toString() : null;
    }

    public void setFirstShopTitle(String title) {
        if (getHeader()) {
            firstShopTitle.setText(title);
        }
    }

    public String getFirstShopTitle() {
        return getHeader() ? firstShopTitle.getText().toString() : null;
    }

    /**
     * Each call replaces any earlier click listener on goBack, because a view holds one click
     * listener.
     */
    public void setGoBack(final Activity activity) {
        if (getHeader()) {
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * The parent supplies layout params for the inflated view, but it is not attached. The window
     * is created here but not shown; the caller shows it through getOptionsWindow.
     */
    public void setGoOptions(Activity activity, int parentID, int layout, boolean matchWidth) {
        if (getHeader()) {
            ViewGroup parent = (ViewGroup) activity.findViewById(parentID);
            optionsView = activity.getLayoutInflater().inflate(layout, parent, false);
            if (!matchWidth) {
                // Wraps both sides; the popup takes focus.
                optionsWindow = new PopupWindow(optionsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            } else {
                // The width matches the parent; the height still wraps.
                optionsWindow = new PopupWindow(optionsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
            // Touchable and outside-touchable let the popup take touches and react to touches
            // outside it.
            optionsWindow.setTouchable(true);
            optionsWindow.setOutsideTouchable(true);
            // A background drawable is set, even one with a null bitmap that draws nothing. This
            // lets outside touches dismiss the popup on platform versions that require a
            // background for that.
            optionsWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        }
    }

    public View getOptionsView() {
        return optionsView;
    }

    public PopupWindow getOptionsWindow() {
        return optionsWindow;
    }

    public void setPostButton(String text) {
        if (getHeader()) {
            postButton.setText(text);
        }
    }

    public String getPostButton() {
        return getHeader() ? postButton.getText().toString() : null;
    }

    /**
     * Returns null when there is no header, so a caller can test for it before adding listeners.
     */
    public ViewGroup getExLocateLayout() {
        return getHeader() ? exLocateLayout : null;
    }

    /**
     * Writes into the locate text found inside exLocateLayout.
     */
    public void setLocateText(String text) {
        if (getHeader()) {
            locateText.setText(text);
        }
    }

    public String getLocateText() {
        return getHeader() ? locateText.getText().toString() : null;
    }
}
