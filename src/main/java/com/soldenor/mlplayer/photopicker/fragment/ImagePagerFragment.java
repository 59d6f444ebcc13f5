/*
 * Shows a swipeable, full-screen pager over a list of Photo objects, with behaviour chosen by an
 * integer flag. FLAG_PHOTO shows the bottom bar without a checkbox. FLAG_CHOISE lets the user
 * check photos into choisePaths, up to maxCount. FLAG_REVIEW only views, and FLAG_REVIEW_DELETE
 * allows deleting with undo. onCreate reads the arguments, onCreateView builds the pager, and
 * onActivityCreated sets the toolbar and the page, checkbox and menu listeners, which all share
 * and change paths and choisePaths. Results go back to the host activity as a "SELECTED_PHOTOS"
 * list, either from the done item or from setResultForPath on back navigation.
 */
package com.soldenor.mlplayer.photopicker.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.photopicker.adapter.PhotoPagerAdapter;
import com.soldenor.mlplayer.photopicker.entity.Photo;
import com.soldenor.mlplayer.utils.DialogUtils;
import com.soldenor.mlplayer.utils.StatusBarUtil;
import com.soldenor.wdxuexi.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Pages through photos for preview, selection or deletion.
 */
public class ImagePagerFragment extends BaseFragment {

    /**
     * Argument keys shared by the factory methods and onCreate.
     */
    public static final String ARG_PATH = "PATHS";
    public static final String ARG_FLAG = "FLAG";
    public static final String ARG_CURRENT_ITEM = "ARG_CURRENT_ITEM";
    public static final String ARG_MAX_COUNT = "MAX_COUNT";
    public static final String ARG_CHOISEPATH = "CHOISE_PATH";

    /**
     * Values for flag; onActivityCreated and the result logic branch on them.
     */
    public final static int FLAG_PHOTO = 1;
    public final static int FLAG_CHOISE = 2;
    public final static int FLAG_REVIEW = 3;
    public final static int FLAG_REVIEW_DELETE = 4;
    /**
     * Stays 0 without arguments, which matches no flag and falls through to the default branch.
     */
    private int flag = 0;
    private int maxCount = 0;

    private ArrayList<Photo> paths;
    /**
     * Non-null only when the fragment was created through newInstanceChoise; other modes never use
     * it as a list.
     */
    private ArrayList<Photo> choisePaths;
    private int currentItem = 0;


    private ViewPager mViewPager;
    private PhotoPagerAdapter mPagerAdapter;
    private LinearLayout bottomLayout = null;
    private CheckBox checkChoise = null;
    /**
     * Assigned only in FLAG_CHOISE mode, which is also the only mode in which the checkbox
     * listener touches it.
     */
    MenuItem menuDoneItem = null;

    /**
     * Sets no choice list and no max count, so choisePaths stays null and maxCount stays 0.
     */
    public static ImagePagerFragment newInstance(ArrayList<Photo> paths, int currentItem, int flag) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PATH, paths);
        args.putInt(ARG_CURRENT_ITEM, currentItem);
        args.putInt(ARG_FLAG, flag);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Wraps a single photo in a one-item list for view-only review; its id is the hash of a random
     * UUID.
     */
    public static ImagePagerFragment newInstanceReview(String uri, String url) {

        ArrayList<Photo> list = new ArrayList<>();
        list.add(new Photo(UUID.randomUUID().hashCode(), uri, url, true));

        ImagePagerFragment fragment = newInstance(list, 0, ImagePagerFragment.FLAG_REVIEW);
        return fragment;
    }


    public static ImagePagerFragment newInstanceChoise(ArrayList<Photo> paths, int currentItem, ArrayList<Photo> choise, int max) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PATH, paths);
        args.putInt(ARG_CURRENT_ITEM, currentItem);
        args.putInt(ARG_FLAG, ImagePagerFragment.FLAG_CHOISE);
        args.putParcelableArrayList(ARG_CHOISEPATH, choise);
        args.putInt(ARG_MAX_COUNT, max);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, paths stays null and the adapter is built over null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            paths = bundle.getParcelableArrayList(ARG_PATH);
            currentItem = bundle.getInt(ARG_CURRENT_ITEM);
            flag = bundle.getInt(ARG_FLAG);
            // Returns null when the key is absent, which is the case in every mode except
            // FLAG_CHOISE.
            choisePaths = bundle.getParcelableArrayList(ARG_CHOISEPATH);
            maxCount = bundle.getInt(ARG_MAX_COUNT);
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.ui_deletimage, container, false);


        mPagerAdapter = new PhotoPagerAdapter(paths);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(mPagerAdapter);
        // Opens on the requested page; from here on, getCurrentItem reads the pager rather than
        // this field.
        mViewPager.setCurrentItem(currentItem);

        LinearLayout topLayout = view.findViewById(R.id.topLayout);

        int dp = getResources().getDimensionPixelOffset(R.dimen.title_height);
        // From KitKat on, the taller title dimension is used; setStatusBar makes the status bar
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dp = getResources().getDimensionPixelOffset(R.dimen.title_height_large);
        }
        topLayout.getLayoutParams().height = dp;

        checkChoise = view.findViewById(R.id.checkChoise);
        // The checkbox's parent is taken as the bottom bar, which the layout needs to be a
        // LinearLayout.
        bottomLayout = (LinearLayout) checkChoise.getParent();

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        setLeftBack();
        setLeftNaviImg(R.drawable.top_but_back_white_fg);

        // Hidden by default; only FLAG_PHOTO and FLAG_CHOISE show it again.
        bottomLayout.setVisibility(View.GONE);
        switch (flag) {
            case FLAG_PHOTO:
                setMenu(R.menu.menu_picker_picker);
                setTitle(R.string.picker_photo_title);
                bottomLayout.setVisibility(View.VISIBLE);
                checkChoise.setVisibility(View.GONE);
                break;
            case FLAG_CHOISE:
                // Back navigation in choice mode returns the current choices with RESULT_CANCELED
                // through setResultForPath.
                setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResultForPath();
                    }
                });
                setMenu(R.menu.menu_picker_picker);
                menuDoneItem = mToolbar.getMenu().findItem(R.id.done);
                // Needs choisePaths to be non-null. For example, 2 chosen with a maximum of 9
                // enables done and shows both counts in its title.
                menuDoneItem.setEnabled(choisePaths.size() > 0);

                if (choisePaths.size() > 0) {
                    menuDoneItem.setTitle(getString(R.string.picker_done_with_count, choisePaths.size(), maxCount));
                } else {
                    // With nothing chosen, done is disabled and left without a title.
                    menuDoneItem.setTitle("");
                }
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            case FLAG_REVIEW:
                setMenu(0);
                break;
            case FLAG_REVIEW_DELETE:

                setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResultForPath();
                    }
                });
                setMenu(R.menu.menu_picker_preview);
                break;
            default:
                break;
        }


        // In every mode except FLAG_PHOTO, the title shows the page position and total instead of
        // a fixed title.
        if (flag != FLAG_PHOTO) {
            updateView();
        }


        // onPageScrolled fires repeatedly while dragging, so the title and checkbox are refreshed
        // on every scroll step; position is the leftmost page currently shown.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (flag != FLAG_PHOTO) {
                    updateView();
                }

                final Photo tempData = paths.get(position);

                if (flag == FLAG_CHOISE) {

                    // The old listener is removed first, so that setChecked from code does not run
                    // the selection logic below.
                    checkChoise.setOnCheckedChangeListener(null);
                    checkChoise.setChecked(choisePaths.contains(tempData));
                    checkChoise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Uses the pager's current page when the box is toggled, rather than
                            // the scroll position captured above.
                            Photo t = paths.get(getCurrentItem());
                            if (isChecked) {
                                // Adds only while below the limit. When maxCount is 1, checking
                                // another photo replaces the single choice, for example [A]
                                // becomes [B]; for larger limits, a toast reports the maximum
                                // instead.
                                if (!choisePaths.contains(t) && choisePaths.size() < maxCount) {
                                    choisePaths.add(t);
                                } else {
                                    if (maxCount == 1) {
                                        choisePaths.clear();
                                        choisePaths.add(t);
                                    } else {
                                        toastShow(getString(R.string.picker_over_max_count_tips, maxCount));
                                    }
                                }
                            } else {
                                // Removal and contains both rely on Photo equality.
                                if (choisePaths.contains(t)) {
                                    choisePaths.remove(t);
                                }
                            }

                            // Done is enabled only while something is chosen; after any toggle,
                            // its title always shows the count.
                            menuDoneItem.setEnabled(choisePaths.size() > 0);
                            menuDoneItem.setTitle(getString(R.string.picker_done_with_count, choisePaths.size(), maxCount));
                        }
                    });

                }

            }
        });

        setMenuOnClick(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete) {

                    // The index is captured once and reused by the dialog, the removal and the
                    // undo action.
                    int index = getCurrentItem();
                    final Photo tempData = paths.get(index);

                    // Created in both branches, but shown only when more than one photo remains.
                    Snackbar snackbar = Snackbar.make(getView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG);


                    // Deleting the last photo asks for confirmation first. On OK, the emptied list
                    // is returned through setResultForPath, which acts only in FLAG_REVIEW_DELETE
                    // and FLAG_CHOISE.
                    if (paths.size() <= 1) {
                        DialogUtils.createAlertDialog(getActivity())
                                .setMessage(R.string.picker_confirm_to_delete)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        paths.remove(index);
                                        setResultForPath();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        snackbar.show();
                        // The adapter must be notified after each removal so that the pager drops
                        // the page.
                        paths.remove(index);
                        mViewPager.getAdapter().notifyDataSetChanged();
                    }
                    snackbar.setAction(R.string.picker_undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //The desired position for the view
                            if (paths.size() > 0) {
                                // Reinserts at the original position; for example, deleting index
                                // 2 of 5 leaves 4, and undo puts the photo back at 2. If the list
                                // is empty, it is appended instead.
                                paths.add(index, tempData);
                            } else {
                                paths.add(tempData);
                            }
                            mViewPager.getAdapter().notifyDataSetChanged();
                            mViewPager.setCurrentItem(index, true);
                        }
                    });


                    return true;

                } else if (item.getItemId() == R.id.done) {
                    // With an empty choice list, a toast is shown, but the result is still
                    // returned.
                    if (choisePaths != null && choisePaths.size() == 0) {
                        toastShow(R.string.about);
                    }

                    Intent intent = new Intent();
                    // Choice mode returns the chosen photos, and every other mode returns the
                    // whole remaining list.
                    if (flag == FLAG_CHOISE) {
                        intent.putParcelableArrayListExtra("SELECTED_PHOTOS", choisePaths);
                    } else {
                        intent.putParcelableArrayListExtra("SELECTED_PHOTOS", paths);
                    }

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                // Reached for ids other than delete; done also ends here after finishing, so only
                // delete reports the click as handled.
                return false;
            }
        });
    }

    @Override
    public boolean onBackPressed() {

        // In FLAG_REVIEW_DELETE and FLAG_CHOISE, the result is set and the screen finishes before
        // the base back handling runs.
        setResultForPath();
        return super.onBackPressed();
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the list references when the fragment leaves its activity.
        paths = null;
        choisePaths = null;
    }

    private void setResultForPath() {

        // FLAG_REVIEW_DELETE returns the remaining photos with RESULT_OK, and FLAG_CHOISE returns
        // the choices with RESULT_CANCELED. Other flags set no result.
        if (flag == FLAG_REVIEW_DELETE) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("SELECTED_PHOTOS", paths);
            getActivity().setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (flag == FLAG_CHOISE) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("SELECTED_PHOTOS", choisePaths);
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }

    }


    private void updateView() {
        // Page index 0 of 3 photos passes 1 and 3 to the format string.
        setTitle(getString(R.string.picker_image_index, (mViewPager.getCurrentItem() + 1), paths.size()));
    }

    @Override
    protected void setStatusBar() {
        // Replaces the base status bar setup with a translucent status bar, passing 0 as the
        // second argument.
        StatusBarUtil.setTranslucent(getActivity(), 0);
    }

}
