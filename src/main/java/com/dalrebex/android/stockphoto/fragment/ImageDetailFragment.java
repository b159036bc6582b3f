/*
 * Shows a swipeable pager of full-size images with a sliding details panel, and runs the paid
 * download flow for the image on screen. Each page selection calls loadDetails, which fetches an
 * ImageDetail through RestClient and hands it to populateDetails to build the size buttons and
 * keywords, and then loadSimilarImages to build the similar-image strip. A download goes through
 * the package dialog, downloadWithPermission, runPendingAction, startDownload and
 * showLicenseDialog to downloadWithToken, then saveToDevice and syncToCloud. The fields image,
 * imageDetail, selectedSize and selectedPackage carry state between these steps, so imageDetail
 * must be loaded before any size-based step reads it.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.cloud.BoxManager;
import com.dalrebex.android.stockphoto.cloud.DropboxManager;
import com.dalrebex.android.stockphoto.cloud.GoogleDriveManager;
import com.dalrebex.android.stockphoto.utils.ImageTypeMaps;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.FileSelectListener;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.GlobalData;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.ImageData;
import com.dalrebex.android.stockphoto.model.ImageDetail;
import com.dalrebex.android.stockphoto.model.Keyword;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.dalrebex.android.stockphoto.model.Profile;
import com.dalrebex.android.stockphoto.model.Size;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AnalyticsTracker;
import com.android.stockphoto.utility.AppPreferences;
import com.android.stockphoto.utility.CreditHelper;
import com.android.stockphoto.utility.DisplayOptionsFactory;
import com.android.stockphoto.utility.ImageDownloadTask;
import com.android.stockphoto.utility.LightboxManager;
import com.dalrebex.android.stockphoto.views.HackyViewPager;
import com.dalrebex.android.stockphoto.webservice.RestClient;
import api.client.DownloadApi;
import app.core.library.model.ApiError;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends Fragment {
    /**
     * Request codes for requestPermissions, which runPendingAction also uses to choose the action:
     * 101 runs the paid download path and any other value saves the sample.
     */
    private static final int ACCESS_WRITE_STORAGE_PERMISSION = 101;
    private static final int ACCESS_WRITE_STORAGE_PERMISSION_SAMPLE = 102;
    /**
     * Detail of the image on the current page, replaced by each loadDetails response;
     * populateDetails, startDownload, downloadWithToken and runPendingAction all read its sizes
     * list.
     */
    com.dalrebex.android.stockphoto.model.ImageDetail imageDetail;
    ImageLoader imageLoader;
    /**
     * Pager source list: either the global search results or a one-entry list built from the
     * imageid argument; SimilarImageClickListener swaps it for the similar-image list.
     */
    ArrayList<Image> images;
    /**
     * Overwritten by every request this fragment makes, so it only refers to the latest call.
     */
    RestClient apiClient;
    int startIndex;
    /**
     * Image on the selected page, set by loadDetails and used by the per-image actions (download,
     * share, flag, lightbox, similar search).
     */
    Image image;
    TextView contributorView;
    TextView mediaTypeView;
    TextView titleView;
    TextView idView;
    TextView modelView;
    TextView typeView;
    /**
     * Container id from the arguments; later screens are added or replaced into it, and
     * runPendingAction compares it with fragment_container_download to tell a re-download from a
     * first purchase.
     */
    int containerId;
    /**
     * Index into imageDetail.getSizes(), not into the list of shown buttons; -1 means no size is
     * chosen and makes the download button only show a toast.
     */
    int selectedSize;
    SlidingUpPanelLayout slidingPanel;
    HackyViewPager imagePager;
    ImagePagerAdapter pagerAdapter;
    PopupWindow lightboxPopup;
    PopupWindow actionPopup;
    HorizontalScrollView downloadScroll;
    HorizontalScrollView similarScroll;
    HorizontalScrollView keywordScroll;
    List<String> packageOptions;
    /**
     * Package label picked in the download dialog; startDownload and downloadWithToken match its
     * text.
     */
    String selectedPackage = "";
    public boolean firstPage = true;
    /**
     * Turns page changes into detail loads for the page now shown.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Loads page 0 from the first scroll callback that reports it at rest, which covers
            // the initial display; clearing firstPage keeps this to once per image list until
            // SimilarImageClickListener sets it again.
            if (firstPage && position == 0 && positionOffset == 0) {
                //load the details of the first page once
                onPageSelected(position);
                firstPage = false;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("imagepageradapter", "selected:" + position);
            // Every selected page starts a new details request; position indexes the current
            // images list.
            loadDetails(images.get(position));
        }
    };
    ProgressBar progressBar;
    private View selectedButton;
    /**
     * Shared by the lightbox and export buttons and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.details_ib_addlikebox:
                    // track event
                    AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Likebox", "Add image to likebox");
                    //open popup windows with list of lightboxes
                    showLightboxMenu(view);
                    break;
                case R.id.details_ib_export:
                    //export popup windows
                    showActionMenu(view);
                    break;
            }

        }
    };
    /**
     * Counts token refreshes in the current download; once it is 2, the next token error logs out.
     * Reset on success and on that logout.
     */
    int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, where action_more is hidden.
        setHasOptionsMenu(true);
    }

    /**
     * Picks the confirmation text for the chosen package, which must still have a positive
     * balance; otherwise the quota dialog is shown. E.g. "Download pack" with a slot count of 3
     * asks to use one of the 3 slots. The profile values are parsed as integers. Without profile
     * data it only shows a failure toast.
     */
    private void startDownload() {
        if (CreditHelper.getInstance().hasData()) {
            Profile p = CreditHelper.getInstance().getProfile();
            int subscription = Integer.valueOf(p.getSubscription());
            int slot = Integer.valueOf(CreditHelper.getInstance().getDownloadSlot());
            int credit = Integer.valueOf(p.getCredit());
            if (selectedPackage.equalsIgnoreCase("subscription pack") && subscription > 0) {
                showLicenseDialog(R.string.download, getString(R.string.you_have_total_sub_type_sub_downloads_quota_remaining_1_download_quota_will_be_used_to_download_this_image_continue, String.valueOf(subscription),
                        getString(p.getSubs_type().equalsIgnoreCase("daily") ? R.string.daily : R.string.monthly)));
            } else if (selectedPackage.equalsIgnoreCase("download pack") && slot > 0) {
                showLicenseDialog(R.string.download, getString(R.string.you_have_total_slot_download_slots_remaining_1_download_slot_will_be_used_to_download_this_image_continue, String.valueOf(slot)));
            } else if (selectedPackage.equalsIgnoreCase("credits pack") && credit > 0) {
                // The credits message also names the selected size's label and price; labelToIndex
                // maps e.g. "print" to 3, the key into sizeLabels.
                showLicenseDialog(R.string.download, getString(R.string.you_have_total_credit_download_credits_remaining_this_size_image_costs_credit_for_size_credits_continue, String.valueOf(credit), ImageTypeMaps.sizeLabels.get(labelToIndex(imageDetail.getSizes().get(selectedSize).getLabel())),
                        imageDetail.getSizes().get(selectedSize).getPrice()));
            } else {
                showQuotaDialog();
                Logs.info("DOWNLOAD", "need to buy credit");
            }
        } else {
            showToast(R.string.download_failed);
        }
    }

    /**
     * Posts to the UI thread so network callbacks can call it; does nothing once the fragment has
     * no activity.
     */
    private void showToast(final int message) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gets a usable token, then asks the download API for the selected size and package. Returns
     * at once without a stored account, and a null token logs the user out.
     */
    private void downloadWithToken() {
        final AccountDB account = AccountHelper.getInstance().getAccount();
        if (account == null)
            return;
        // The request is built inside runOnUiThread, where the fragment's selection fields are
        // read.
        AccountHelper.getInstance().ensureValidToken(new AccountHelper.TokenCallback() {
            @Override
            public void onTokenReady(String newToken) {
                if (newToken != null) {
                    // Kept so the nested callbacks can reach the fragment's retryCount and
                    // activity.
                    final ImageDetailFragment fragment = ImageDetailFragment.this;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int pack_save_type; //1 = subscription, 2 = download slot, 3 = credit, 0 = none
                            // Case-sensitive match, so it relies on the exact labels that the
                            // download button adds to packageOptions.
                            switch (selectedPackage) {
                                case "Subscription pack":
                                    pack_save_type = 1;
                                    break;
                                case "Download pack":
                                    pack_save_type = 2;
                                    break;
                                case "Credits pack":
                                    pack_save_type = 3;
                                    break;
                                default:
                                    pack_save_type = 0;
                                    break;
                            }
                            // Size tag sent to the API, looked up by the same index as the label
                            // shown on the button.
                            String size = ImageTypeMaps.typeTags.get(labelToIndex(imageDetail.getSizes().get(selectedSize).getLabel()));
                            DownloadApi.DownloadApiCompanion.download(account.getUsername(), image.getFilename(), size, pack_save_type, newToken, new DownloadApi.DownloadListener() {
                                @Override
                                public void onSuccess(String url) {
                                    // Success ends any retry sequence and refreshes the credit
                                    // profile before the file is fetched from the returned URL.
                                    fragment.retryCount = 0;
                                    CreditHelper.getInstance().refresh();
                                    showToast(R.string.downloaded);
                                    saveToDevice(url);
                                }

                                @Override
                                public void onError(ApiError error) {
                                    Log.d("yy", "Download failed " + error.getCode() + " " + error.getMessage());
                                    if (error.getCode() == ApiError.TOKEN_EXPIRED ||
                                            error.getCode() == ApiError.TOKEN_INVALID
                                            ) {
                                        // Trace: the first token error sets retryCount to 1 and
                                        // refreshes; the second sets it to 2 and refreshes; a
                                        // third resets it and logs out, so there are at most two
                                        // refreshes per download.
                                        if (fragment.retryCount == 2) {
                                            fragment.retryCount = 0;
                                            AccountHelper.getInstance().showErrorAndLogout(fragment.getActivity());
                                            return;
                                        }
                                        Log.d("yy", "try renew token");
                                        fragment.retryCount++;
                                        AccountHelper.getInstance().refreshToken(new AccountHelper.TokenCallback() {
                                            @Override
                                            public void onTokenReady(String token) {
                                                Log.d("yy", "renew complete");
                                                if (token != null) {
                                                    Log.d("yy", "redownload");
                                                    // Restarts the whole flow, including
                                                    // ensureValidToken, now that a new token exists.
                                                    fragment.downloadWithToken(); //recall
                                                } else {
                                                    Log.d("yy", "force logout");
                                                    AccountHelper.getInstance().showErrorAndLogout(fragment.getActivity());
                                                }
                                            }
                                        });
                                    } else {
                                        // Other API errors only show a toast, with no retry.
                                        Log.d("yy", "normal error");
                                        showToast(R.string.download_failed);
                                    }
                                }
                            });
                        }
                    });
                } else
                    AccountHelper.getInstance().showErrorAndLogout(getActivity());

            }
        });

    }

    /**
     * Reports the current image by id and filename; a toast shows on success, and onError does
     * nothing.
     */
    private void flagInappropriate() {
        apiClient = new RestClient();
        apiClient.flagAsInappropriate(image.getId(), image.getFilename());
        apiClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(Err error) {

            }
        });
    }

    /**
     * Saves the same large preview URL the pager shows, under the image's filename with "_sample"
     * appended; no package is used and nothing is synced.
     */
    private void saveSample() {
        String url = getLargeImageUrl(image);
        new ImageDownloadTask(url, image.getFilename() + "_sample", new FileSelectListener() {
            @Override
            public void onFileSelected(File file) {
                showToast(R.string.saved_to_device);
            }

            @Override
            public void onClear() {
                Logs.info("save", "save failed");
            }
        }).download();
    }

    /**
     * Rebuilds the panel from imageDetail on the UI thread, but only while the fragment is
     * attached; the similar-image request at the end runs either way.
     */
    private void populateDetails() {
        if (getActivity() != null && this.isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaTypeView.setText(imageDetail.getMediatype());
                    // The release model field is parsed as an integer: any non-zero value shows
                    // the model label, zero shows a dash.
                    modelView.setText(Integer.valueOf(imageDetail.getRelease().getModel()) != 0 ? getString(R.string.model) : "-");
                    typeView.setText(imageDetail.getMediatype());
                    titleView.setText(imageDetail.getDescription());
                    titleView.setSingleLine();
                    titleView.setSelected(true);
                    contributorView.setText(imageDetail.getContributor().getId());
                    ArrayList<Size> sizes = imageDetail.getSizes();

                    LinearLayout downloadBarLayout = new LinearLayout(getActivity());
                    downloadBarLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

                    downloadBarLayout.setOrientation(LinearLayout.HORIZONTAL);
                    downloadBarLayout.setGravity(Gravity.CENTER_VERTICAL);

                    int sizes_button_width = getResources().getDimensionPixelSize(R.dimen.button_size);

                    if (sizes != null && sizes.size() > 0) {
                        // Cleared first so that switching pages replaces the previous image's
                        // buttons instead of adding to them; with a null or empty sizes list the
                        // bar is not touched.
                        downloadScroll.removeAllViews();

                        Log.d("EVO", "current media type " + imageDetail.getMediatype().toLowerCase());
                        // Media type "evo" gets a contact button in place of size buttons and
                        // download.
                        if (!imageDetail.getMediatype().equalsIgnoreCase("evo")) {
                            Log.d("EVO", "Download Size");
                            // Reset for each loaded image so a size chosen on the previous page
                            // can't be downloaded for this one.
                            selectedSize = -1;
                            for (int i = 0; i < sizes.size(); i++) {
                                // Only jpg sizes get a button, but the tag keeps i from the full
                                // list, e.g. sizes [tiff, jpg] give one button tagged 1, so
                                // selectedSize points straight into imageDetail.getSizes().
                                if (sizes.get(i).getFormat().equalsIgnoreCase("jpg")) {
                                    LinearLayout vLayout = new LinearLayout(getContext());
                                    vLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT));
                                    vLayout.setOrientation(LinearLayout.VERTICAL);
                                    vLayout.setGravity(Gravity.CENTER);

                                    //display button

                                    int sizeType = labelToIndex(sizes.get(i).getLabel());
                                    String size = ImageTypeMaps.sizeLabels.get(sizeType);

                                    // Label shown comes from sizeLabels by the label's index, e.g.
                                    // "hiweb" shows entry 2.
                                    Button dlButton = new Button(getContext());
                                    dlButton.setText(size);
                                    dlButton.setTag(i);
                                    dlButton.setTextColor(Color.WHITE);
                                    dlButton.setTextSize(9f);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizes_button_width, sizes_button_width);
                                    layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.standard_horizontal_margin), 5, getResources().getDimensionPixelSize(R.dimen.standard_horizontal_margin), 5);
                                    dlButton.setLayoutParams(layoutParams);
                                    dlButton.setGravity(Gravity.CENTER);
                                    dlButton.setBackgroundResource(R.drawable.size_button_selector);
                                    dlButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Single selection: the tapped button is highlighted,
                                            // the one highlighted before is cleared, and its tag
                                            // becomes selectedSize.
                                            view.setSelected(true);
                                            if (selectedButton != null && selectedButton != view) {
                                                selectedButton.setSelected(false);
                                            }
                                            selectedButton = view;
                                            selectedSize = (Integer) view.getTag();
                                        }
                                    });
                                    vLayout.addView(dlButton);

                                    //display resolution
                                    TextView resText = new TextView(getContext());
                                    // Pixel size under each button, e.g. "1200 x 800".
                                    resText.setText(sizes.get(i).getWidth() + " x " + sizes.get(i).getHeight());
                                    resText.setTextSize(9f);
                                    resText.setTextColor(getResources().getColor(R.color.white));
                                    resText.setGravity(Gravity.CENTER);
                                    vLayout.addView(resText);

                                    downloadBarLayout.addView(vLayout);
                                }

                            }

                            //add download button
                            Button actualDownloadButton = new Button(getContext());
                            // The Download button ends the row, after all size buttons.
                            actualDownloadButton.setText(R.string.download);
                            actualDownloadButton.setTextSize(10f);
                            actualDownloadButton.setTextColor(getResources().getColor(R.color.white));
                            actualDownloadButton.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.download_button_width), (int) getResources().getDimension(R.dimen.download_button_height)));
                            actualDownloadButton.setBackgroundResource(R.drawable.download_rounded_corner);
                            actualDownloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Ignores clicks after the fragment has detached, since the
                                    // dialog needs its context.
                                    if (getActivity() == null) return;
                                    if (!isAdded()) return;

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (selectedSize < 0) {
                                                showToast(R.string.please_select_a_size_to_download);
                                            } else {
                                                if (AccountHelper.getInstance().hasAccount()) {
                                                    // Credits and subscription are offered only with a
                                                    // positive balance, and the download pack always is.
                                                    // E.g. credit 0 and subscription 4 give
                                                    // [Subscription pack, Download pack]; with no
                                                    // profile, only Download pack is offered.
                                                    packageOptions = new ArrayList<>();
                                                    Profile profile = CreditHelper.getInstance().getProfile();

                                                    if (profile != null) {
                                                        if (Integer.valueOf(profile.getCredit()) > 0)
                                                            packageOptions.add("Credits pack");
                                                        if (Integer.valueOf(profile.getSubscription()) > 0)
                                                            packageOptions.add("Subscription pack");
                                                    }
                                                    packageOptions.add("Download pack");
                                                    CharSequence[] items = packageOptions.toArray(new CharSequence[packageOptions.size()]);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                                    builder.setTitle("Select a package");
                                                    builder.setItems(items, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            selectedPackage = packageOptions.get(which);
                                                            // Every chosen package goes through the storage
                                                            // check before runPendingAction.
                                                            downloadWithPermission(ACCESS_WRITE_STORAGE_PERMISSION);
                                                        }
                                                    });
                                                    builder.show();
                                                } else
                                                    showToast(R.string.please_login_to_continue);

                                            }

                                        }
                                    });
                                }
                            });
                            downloadBarLayout.addView(actualDownloadButton);
                            downloadScroll.addView(downloadBarLayout);
                        } else {
                            Log.d("EVO", "Contact US");
                            Button actualDownloadButton = new Button(getContext());
                            actualDownloadButton.setText(R.string.contact_us);
                            actualDownloadButton.setTextSize(10f);
                            actualDownloadButton.setTextColor(getResources().getColor(R.color.white));
                            actualDownloadButton.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.download_button_width), (int) getResources().getDimension(R.dimen.download_button_height)));
                            actualDownloadButton.setBackgroundResource(R.drawable.download_rounded_corner);
                            actualDownloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getActivity() == null) return;
                                    if (!isAdded()) return;

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.imagesite.example/corporate/"));
                                            startActivity(i);
                                        }
                                    });
                                }
                            });
                            //add contact us instead of download
                            downloadBarLayout.addView(actualDownloadButton);
                            downloadScroll.addView(downloadBarLayout);
                        }


                    }

                    //display keywords
                    ArrayList<Keyword> keywords = imageDetail.getKeywords();
                    LinearLayout keywordLayout = new LinearLayout(getContext());
                    keywordLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

                    keywordLayout.setOrientation(LinearLayout.HORIZONTAL);
                    keywordLayout.setGravity(Gravity.CENTER_VERTICAL);
                    // Cleared before refilling, as the download bar is.
                    keywordScroll.removeAllViews();
                    // Font loaded from assets once per rebuild and shared by all keyword labels.
                    Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/SF-UI-Text-Light.otf");
                    for (int i = 0; i < keywords.size(); i++) {
                        final String keyword = keywords.get(i).getKeyword();
                        String text = "";
                        // Every keyword except the last gets a separator, e.g. [cat, dog] shows
                        // "cat  -  " and "dog ".
                        if (i < keywords.size() - 1) {
                            text = keyword.concat("  -  ");
                        } else {
                            text = keyword.concat(" ");
                        }
                        final TextView label = new TextView(getContext());
                        label.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        label.setText(text);
                        label.setTypeface(typeFace);
                        label.setTextColor(getResources().getColor(R.color.generalGrey));
                        label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Keyword", "Search more keyword");
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                // Added over this fragment rather than replacing it, and put on
                                // the back stack so Back returns to these details.
                                transaction.add(containerId, SearchResultFragment.newInstance(keyword, "all", 456, containerId));
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                        keywordLayout.addView(label);
                    }
                    keywordScroll.addView(keywordLayout);
                }
            });
        }

        loadSimilarImages(image, 1);
    }

    /**
     * Shares a text link to the image's browser page through the system chooser.
     */
    private void shareImage() {
        String url = getString(R.string.get_browser_url, image.getId(), image.getShortDescription());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share)));
    }

    /**
     * Shown when the chosen package has no balance left or no package label matched.
     */
    private void showQuotaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.download_failed);
        builder.setMessage(R.string.oops_insufficient_download_quota_youll_need_to_purchase_a_download_pack_to_continue);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).selectTab(2);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.error("details", "destroy");
        // Dropped so that a late details response finds it null and skips notifyDataSetChanged.
        pagerAdapter = null;
    }

    /**
     * Built anew on each tap so it lists the current LightboxManager data; picking a row closes
     * the popup and adds the current image to that lightbox. The width of 500 is in pixels.
     */
    private void showLightboxMenu(View view) {
        lightboxPopup = new PopupWindow(getContext());
        ListView likeboxList = new ListView(getContext());
        likeboxList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LightboxAdapter adapter = new LightboxAdapter(getContext(), LightboxManager.getInstance().getLightboxes());
        likeboxList.setAdapter(adapter);
        likeboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lightboxPopup.dismiss();
                addToLikebox(((Lightbox) parent.getItemAtPosition(position)).getId());
            }
        });
        lightboxPopup.setContentView(likeboxList);
        lightboxPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        lightboxPopup.setWidth(500);
        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lightboxPopup.setElevation(2);
        }
        lightboxPopup.setOutsideTouchable(true);
        lightboxPopup.setFocusable(true);

        lightboxPopup.showAsDropDown(view);
    }

    /**
     * Downloads the file from the URL the API returned, under the image's filename; on success
     * syncToCloud decides where it goes and whether it is kept.
     */
    private void saveToDevice(String url) {
        //download image to local
        new ImageDownloadTask(url, image.getFilename(), new FileSelectListener() {
            @Override
            public void onFileSelected(File path) {
                //saved image success
                showToast(R.string.save_to_device);
                syncToCloud(path);
            }

            @Override
            public void onClear() {
                //saved failed
                showToast(R.string.failed_to_save_to_device);
            }
        }).download();
    }

    /**
     * Built once and then reused, since its items come from a fixed string array; the switch
     * positions 0 to 4 must follow the order of R.array.image_action.
     */
    private void showActionMenu(View view) {
        if (actionPopup == null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.image_action, R.layout.likebox_item_popout);
            actionPopup = new PopupWindow(getContext());
            ListView actionList = new ListView(getContext());
            actionList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionList.setAdapter(adapter);
            actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    actionPopup.dismiss();
                    switch (position) {
                        case 0:
                            AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Use", "Open in browser");
                            String url = getString(R.string.get_browser_url, image.getId(), image.getShortDescription());
                            openFragment(url);
                            break;
                        case 1:
                            AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Use", "Save with watermark");
                            // Goes through the storage check with the sample code, which ends in
                            // saveSample.
                            downloadWithPermission(ACCESS_WRITE_STORAGE_PERMISSION_SAMPLE);
                            break;
                        case 2:
                            AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Use", "Flag Inappropriate");
                            flagInappropriate();
                            break;
                        case 3:
                            AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Use", "Contact Support");
                            // A "us" country code uses "www", and any other code is lowercased,
                            // e.g. "DE" gives "de", before it is put into the contact URL.
                            String lowerCountryCode = getString(R.string.country_code).equalsIgnoreCase("us") ? "www" : getString(R.string.country_code).toLowerCase();
                            String contactURL = getString(R.string.contact_us_url, lowerCountryCode);
                            openFragment(contactURL);
                            break;
                        case 4:
                            AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Use", "Share Image");
                            shareImage();
                            break;
                    }
                }
            });
            actionPopup.setContentView(actionList);
            actionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actionPopup.setWidth(500);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionPopup.setElevation(2);
            }
            actionPopup.setOutsideTouchable(true);
            actionPopup.setFocusable(true);
        }

        actionPopup.showAsDropDown(view);
    }

    /**
     * OK goes on to startDownload and its package checks instead of calling downloadWithToken
     * directly.
     */
    private void showConfirmDialog(int title, int confirmMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(confirmMessage);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startDownload();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * From API 23, both storage permissions must already be granted for the action to run now;
     * otherwise they are requested and the action resumes in onRequestPermissionsResult. Earlier
     * versions grant them at install, so the action runs at once.
     */
    private void downloadWithPermission(int permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheckRead = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckRead == PackageManager.PERMISSION_GRANTED) {
                runPendingAction(permission);
            } else {
                requestStoragePermissions(permission);
            }
        } else {
            runPendingAction(permission);
        }
    }


    /**
     * Must run after images and startIndex are set, because setting the adapter reads
     * images.size().
     */
    private void bindViews(View view) {
        ImageButton likeboxButton = view.findViewById(R.id.details_ib_addlikebox);
        ImageButton exportButton = view.findViewById(R.id.details_ib_export);
        Button expandButton = view.findViewById(R.id.btn_expand);
        imagePager = view.findViewById(R.id.view_pager);
        mediaTypeView = view.findViewById(R.id.details_tv_mediatype);

        slidingPanel = view.findViewById(R.id.sliding_layout);

        titleView = view.findViewById(R.id.details_tv_title);
        contributorView = view.findViewById(R.id.name);
        idView = view.findViewById(R.id.image_id);
        modelView = view.findViewById(R.id.tv_release);
        typeView = view.findViewById(R.id.tv_type);
        progressBar = view.findViewById(R.id.details_pb_loading);
        likeboxButton.setOnClickListener(clickListener);
        exportButton.setOnClickListener(clickListener);

        downloadScroll = view.findViewById(R.id.download_scrollview);
        similarScroll = view.findViewById(R.id.similarimage_scrollview);
        keywordScroll = view.findViewById(R.id.keyword_scrollview);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }

            }
        });

        // Added before the adapter is set so the first page events reach it.
        imagePager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new ImagePagerAdapter();
        imagePager.setAdapter(pagerAdapter);
        // Opens on the tapped result; page events then load its details.
        imagePager.setCurrentItem(startIndex);
        imagePager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.standard_margin));
        // The lightbox button is only shown with a stored account, which addToLikebox needs.
        if (AccountHelper.getInstance().hasAccount()) {
            likeboxButton.setVisibility(View.VISIBLE);
        } else {
            likeboxButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pass imageId to show just that one image; with null the pager shows the global search
     * results starting at imageIndex. containerId is where later screens open.
     */
    public static ImageDetailFragment newInstance(int imageIndex, int containerId, String imageId) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putInt("index", imageIndex);
        args.putInt("container", containerId);
        args.putString("imageid", imageId);
        f.setArguments(args);
        return f;
    }

    /**
     * Fills id and contributor at once from the list entry, then fetches the full detail in the
     * background; populateDetails runs only for a non-null result, and errors are ignored.
     */
    private void loadDetails(Image image) {
        if (image == null) return;
        Log.d("imagepager", "get details");
        this.image = image;
        //load image details (sizes & keywords)

        //populate text fields
        contributorView.setText(this.image.getContributorid());
        idView.setText("#" + this.image.getId());

        apiClient = new RestClient();
        apiClient.getImageDetails(image.getId());
        apiClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                imageDetail = (ImageDetail) result;
                if (imageDetail != null) {
                    populateDetails();
                    // Single-image mode: the placeholder entry only had an id, so the fetched
                    // fields are copied into it, which gives getLargeImageUrl what it needs.
                    // Notifying the adapter then rebuilds the page with the real image, because
                    // getItemPosition returns POSITION_NONE.
                    if (getArguments().getString("imageid") != null) {
                        Log.d("imagepageradapter", "here");
                        images.get(0).setId(imageDetail.getId());
                        images.get(0).setContributorid(imageDetail.getContributor().getId());
                        images.get(0).setDescription(imageDetail.getDescription());
                        images.get(0).setMediatype(imageDetail.getMediatype());
                        images.get(0).setFilename(imageDetail.getFilename());
                        images.get(0).setFolder(imageDetail.getFolder());
                        // The screen may be gone by now; onDestroy drops the pager adapter.
                        if (getActivity() == null || !isAdded()) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Err error) {
            }
        });

    }

    /**
     * Replaces this screen with a web view of url, tagged "home" and kept on the back stack.
     */
    private void openFragment(String url) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, WebViewFragment.newInstance(url), "home");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.details_preview, container, false);
        Toolbar toolbar = view.findViewById(R.id.details_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Back arrow pops this fragment through MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).popCurrentBackStack();
            }
        });
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        Button btnSearch = view.findViewById(R.id.toolbar_btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Search", "Open search panel");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(containerId, SearchFragment.newInstance(containerId), "home");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Arguments must come from newInstance; without an imageid the pager browses the global
        // result list.
        if (getArguments().getString("imageid") == null) {
            images = GlobalData.getGlobalInstance().getResultImageList();
        } else {
            //only display the image given by id
            Log.d("imagepager", "image list");
            images = new ArrayList<>();
            // Placeholder with only an id and an empty contributor; loadDetails fills in the rest.
            Image image = new Image();
            image.setId(getArguments().getString("imageid"));
            image.setContributorid("");

            images = new ArrayList<>();
            images.add(image);
        }


        imageLoader = ImageLoader.getInstance();
        // Read before bindViews, which uses startIndex.
        startIndex = getArguments().getInt("index");
        containerId = getArguments().getInt("container");
        bindViews(view);

        return view;

    }

    /**
     * Maps a size label, ignoring case, to the index used by ImageTypeMaps.sizeLabels and
     * typeTags. Several aliases share an index, e.g. "med" and "web" give 1 and "mega_jpg" gives
     * 6, and any unknown label gives 11. The label must not be null.
     */
    private int labelToIndex(String label) {
        Log.d("label2Integer", "Current label " + label);
        if (label.equalsIgnoreCase("blog") || label.equalsIgnoreCase("low")) {

            return 0;
        } else if (label.equalsIgnoreCase("web") || label.equalsIgnoreCase("med")) {

            return 1;
        } else if (label.equalsIgnoreCase("hiweb")) {

            return 2;
        } else if (label.equalsIgnoreCase("print")) {

            return 3;
        } else if (label.equalsIgnoreCase("ultrahigh") || label.equalsIgnoreCase("high") || label.equalsIgnoreCase("super") ) {

            return 5;
        } else if (label.equalsIgnoreCase("megahigh") || label.equalsIgnoreCase("mega") || label.equalsIgnoreCase("mega_jpg")) {

            return 6;
        } else if (label.equalsIgnoreCase("lel")) {

            return 7;
        } else if (label.equalsIgnoreCase("poel")) {

            return 8;
        } else if (label.equalsIgnoreCase("cel")) {

            return 9;
        } else if (label.equalsIgnoreCase("ultrahighxl") || label.equalsIgnoreCase("megahighxl") || label.equalsIgnoreCase("tiff") || label.equalsIgnoreCase("EOEL")) {

            return 10;
        }
        return 11;
    }

    /**
     * Runs the action behind a request code once storage access is settled. In the download
     * container this is a re-download: type1 is the size bought before (image.getRes()) and type2
     * the size chosen now.
     */
    private void runPendingAction(int permission) {
        if (permission == ACCESS_WRITE_STORAGE_PERMISSION) {
            if (containerId == R.id.fragment_container_download) {
                int type1 = labelToIndex(image.getRes());
                int type2 = labelToIndex(imageDetail.getSizes().get(selectedSize).getLabel());
                // The analytics label uses the size bought before.
                String sizeStr = ImageTypeMaps.sizeLabels.get(type1);

                AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Download", "Redownload Image " + sizeStr);
                if (image.getDownload_type().equalsIgnoreCase("credit")) {
                    Logs.info("Credit", "res: " + image.getRes());
                    Logs.info("Credit", "imagesize: " + type1);
                    Logs.info("Credit", "downloadsize: " + type2);

                    // Credit purchases skip the confirm dialog only for the same or a smaller size
                    // index; e.g. bought "web" (1) and chose "print" (3) gives 3 > 1, so the
                    // confirm dialog appears. Other download types go straight to
                    // downloadWithToken.
                    if (type2 > type1) {
                        showConfirmDialog(R.string.download, R.string.oops_you_cant_redownload_this_image_in_a_different_size_please_purchase_this_image_again_in_the_size_that_youve_selected);
                    } else {
                        downloadWithToken();
                    }
                } else {
                    downloadWithToken();
                }
            } else {
                // First-purchase path: logs the size, then goes through the package checks and the
                // license dialog.
                int type = labelToIndex(imageDetail.getSizes().get(selectedSize).getLabel());
                String sizeStr = ImageTypeMaps.sizeLabels.get(type);
                AnalyticsTracker.getInstance(getContext()).logEvent("Image Detail View", "Download", "Download Image " + sizeStr);
                startDownload();
            }
        } else {
            saveSample();
        }
    }

    /**
     * Asks for write and read together; the code comes back in onRequestPermissionsResult and
     * picks the action.
     */
    protected void requestStoragePermissions(final int permission) {
        // Request the permission. The result will be received in onRequestPermissionsResult().
        requestPermissions(
                new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                }, permission);
    }

    /**
     * Adds the current image's filename to the lightbox with the account's session key, then
     * refetches lightboxes so the counts in the menu update. Without an account nothing happens.
     */
    private void addToLikebox(String lightboxId) {
        AccountDB ac = AccountHelper.getInstance().getAccount();
        if (ac == null)
            return;

        apiClient = new RestClient();
        apiClient.addOrRemoveLikebox(ac.getUsername(), lightboxId, image.getFilename(), "add", ac.getSessionkey());
        apiClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }
                });

                //refresh likebox
                LightboxManager.getInstance().fetchLightboxes(true);
            }

            @Override
            public void onError(Err error) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.findItem(R.id.action_more);
        if (item != null)
            item.setVisible(false);
    }

    /**
     * Builds the large preview URL from contributor id, folder, filename, id and short
     * description; for the single-image placeholder these stay empty or unset until loadDetails
     * fills them.
     */
    private String getLargeImageUrl(Image image) {
        return getString(R.string.get_large_url_v6, image.getContributorid(), image.getFolder(), image.getFilename(), image.getId(), image.getShortDescription());
    }

    /**
     * Shows the large image in the page's PhotoView; nothing is loaded for a null image.
     */
    private void showImage(Image image, PhotoView imageView) {
        if (image == null) return;

        String imageUrl = getLargeImageUrl(image);
        Logs.info("imageUrl", imageUrl);
        imageLoader.displayImage(imageUrl, imageView, DisplayOptionsFactory.createOptions(true, false));
        // Set as the shared loader's default listener, so it toggles progressBar for loads that
        // pass no listener of their own.
        imageLoader.setDefaultLoadingListener(new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showSimilarImages(ImageData similarData) {
        // Checked before the layout is built, which needs the screen's context.
        if (getActivity() == null) return;
        if (!isAdded()) return;
        final LinearLayout similarImageLayout = new LinearLayout(getContext());
        similarImageLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        similarImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        similarImageLayout.setGravity(Gravity.CENTER_VERTICAL);

        // SimilarImagesLoader fills the layout on the UI thread and swaps it into similarScroll.
        getActivity().runOnUiThread(new SimilarImagesLoader(this, similarData, similarImageLayout));
    }

    /**
     * Requests page pageNumber of images similar to image; on failure the previous strip stays in
     * place.
     */
    private void loadSimilarImages(Image image, int pageNumber) {
        //get similar images of the current image
        if (image == null) return;

        apiClient = new RestClient();
        apiClient.getSimilarImage(image.getId(), String.valueOf(pageNumber), "5");
        apiClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object result) {

                ImageData similarData = (ImageData) result;
                showSimilarImages(similarData);
            }

            @Override
            public void onError(Err error) {

            }
        });
    }

    private void syncToCloud(File sourceFile) {
        //check local ,gdrive,dropbox,box
        SharedPreferences sp = AppPreferences.getInstance(getContext()).getPreferences();
        // Each sync preference defaults to off, and several can act on one file.
        boolean syncLocal = sp.getBoolean("sync_local", false);

        if (syncLocal) {
            showToast(R.string.saved_to_device);
            // Local sync adds the downloaded file to the gallery where it already is.
            ImageDownloadTask.addToGallery(sourceFile);
        }
        if (sp.getBoolean("sync_gdrive", false)) {
            // The Drive upload also passes the image's filename; Dropbox and Box take only the
            // file.
            GoogleDriveManager.getInstance(getActivity()).uploadFile(sourceFile, image.getFilename());
        }

        if (sp.getBoolean("sync_dropbox", false)) {
            DropboxManager.getInstance(getActivity()).uploadFile(sourceFile);
        }

        if (sp.getBoolean("sync_box", false)) {
            BoxManager.getInstance(getActivity()).uploadFile(sourceFile);
        }
        // The uploads read the file in the background, so it is kept when one was started.
        if (!syncLocal && !sp.getBoolean("sync_gdrive", false) && !sp.getBoolean("sync_dropbox", false) && !sp.getBoolean("sync_box", false)) {
            sourceFile.delete();
        }
    }

    /**
     * Only grantResults[0], the write permission, decides; a denial just logs, and the action does
     * not run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Logs.info("permission", "returned permission");
        switch (requestCode) {
            case ACCESS_WRITE_STORAGE_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logs.debug("Permission", "Permission has been granted by user");
                    runPendingAction(ACCESS_WRITE_STORAGE_PERMISSION);
                } else {
                    Logs.debug("Permission", "Permission has been denied by user");
                }
                // Returns so the switch does not fall through into the sample case.
                return;
            case ACCESS_WRITE_STORAGE_PERMISSION_SAMPLE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logs.debug("Permission", "Permission has been granted by user");
                    runPendingAction(ACCESS_WRITE_STORAGE_PERMISSION_SAMPLE);
                } else {
                    Logs.debug("Permission", "Permission has been denied by user");
                }
        }
    }


    /**
     * Appends the license note to the given message; OK starts downloadWithToken.
     */
    private void showLicenseDialog(int confirmTitle, String confirmMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(confirmTitle);
        builder.setMessage(confirmMessage +"\n\n"+getString(R.string.license_agreement_can_be_found_in_profile__license_agreement));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                downloadWithToken();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Pages come straight from the images field, so replacing that list and setting the adapter
     * again changes what is shown.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup view, int position) {
            Log.d("ImagePagerAdapter", "instantiate");
            // Each page gets a new PhotoView, and its image loads in the background.
            PhotoView imageView = new PhotoView(view.getContext());
            showImage(images.get(position), imageView);
            view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page rebuild on notifyDataSetChanged, which loadDetails relies on after
            // filling in the placeholder image.
            return POSITION_NONE;
        }
    }

    /**
     * Passes resource id 0 because getView inflates its own row; each row shows the name and
     * total, e.g. "Travel (12)".
     */
    public class LightboxAdapter extends ArrayAdapter<Lightbox> {
        public LightboxAdapter(Context context, ArrayList<Lightbox> lightboxes) {
            super(context, 0, lightboxes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            Lightbox lightbox = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view

            if (convertView == null) {
                // Inflated only when no recycled row is supplied.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.likebox_item_popout, parent, false);
            }
            // Lookup view for data population
            TextView item = convertView.findViewById(R.id.item_popout);
            // Populate the data into the template view using the data object

            item.setText(lightbox.getName() + " (" + lightbox.getTotal() + ")");
            // Return the completed view to render on screen
            return convertView;
        }
    }
}
