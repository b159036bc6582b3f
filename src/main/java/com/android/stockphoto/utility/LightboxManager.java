/*
 * Keeps one shared, in-memory view of the signed-in user's likeboxes and of the images in the one
 * being browsed, and syncs it with the server through RestClient calls. Every request reads the
 * account from AccountHelper and returns silently when there is none. It then issues the call on a
 * fresh RestClient and sets a ResultHandler that updates the cached state and reports to the
 * single ObjectCallback set by setListener. The listener must be set before any request, since
 * each handler calls it without a null check. currentLightboxId, set by loadLightboxImages, is the
 * target of loadMoreImages and of adding or removing an image.
 */
package com.android.stockphoto.utility;

import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.listeners.ObjectCallback;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import java.util.ArrayList;

public class LightboxManager {

    private static LightboxManager instance;
    private RestClient client;
    /**
     * The single receiver of every result and error. setListener replaces it rather than adding to
     * it, so callbacks that arrive after a replacement go to the newest listener.
     */
    private ObjectCallback listener;
    /**
     * Images of the likebox being browsed. Replaced on each first-page load or create, grown by
     * loadMoreImages and shrunk by a confirmed removal.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Null until the first successful list request or create; fetchLightboxes(false) hands it over
     * as it is, null included.
     */
    private ArrayList<Lightbox> lightboxes;
    /**
     * Empty at start, set to the loaded id on success and to null when a load fails. Add and
     * remove return early only on null.
     */
    private String currentLightboxId = "";
    /**
     * Set only through setCurrentLightbox and read here only for its total; createLightbox and
     * loadLightboxImages leave it unchanged.
     */
    private Lightbox currentLightbox;

    public static LightboxManager getInstance() {
        if (instance == null) {
            instance = new LightboxManager();
        }
        return instance;
    }

    /**
     * On success the server's answer replaces the cached list and the same object goes to the
     * listener; a failure leaves the old list in place.
     */
    private void requestLightboxes() {
        AccountDB acc = AccountHelper.getInstance().getAccount();
        if (acc == null)
            return;
        client = new RestClient();
        client.retrieveLikeboxList(acc.getUsername(), acc.getSessionkey(), "3");
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object object) {
                Logs.info("test", "success");
                lightboxes = (ArrayList<Lightbox>) object;
                Logs.info("test", lightboxes == null ? "null" : lightboxes.size() + "");
                Logs.info("test", listener == null ? "callback null" : "callback ok");
                listener.onResult(object);
            }

            @Override
            public void onError(Err err) {
                listener.onError(err);
            }
        });

    }

    public ArrayList<Lightbox> getLightboxes() {
        return lightboxes;
    }

    /**
     * The total is kept as a string, so it is parsed, lowered by one and written back: "5" becomes
     * "4". Needs currentLightbox set and a numeric total, or it throws NullPointerException or
     * NumberFormatException.
     */
    public void decrementTotal() {
        int total = Integer.parseInt(currentLightbox.getTotal());
        currentLightbox.setTotal((total - 1) + "");
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public Lightbox getCurrentLightbox() {
        return currentLightbox;
    }

    /**
     * Loads page "1" of a likebox and makes it the current one. A null result becomes an empty
     * list, so on success the listener always gets a list.
     */
    public void loadLightboxImages(final String lightboxId) {
        AccountDB acc = AccountHelper.getInstance().getAccount();
        if (acc == null)
            return;
        client = new RestClient();
        client.browsingLikebox(acc.getUsername(), lightboxId, "1", acc.getSessionkey());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object object) {
                currentLightboxId = lightboxId;
                if (object == null)
                    images = new ArrayList<>();
                else
                    images = (ArrayList<Image>) object;
                listener.onResult(images);
            }

            @Override
            public void onError(Err err) {
                // Null blocks add and remove until a later load succeeds.
                currentLightboxId = null;
                images = new ArrayList<Image>();
                listener.onError(err);
            }
        });
    }

    /**
     * Returns this so a request can be chained, as in
     * getInstance().setListener(cb).loadLightboxImages(id).
     */
    public LightboxManager setListener(ObjectCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Appends the given page to the images of the likebox last loaded and hands the listener the
     * whole grown list. A null result is only logged, so the listener hears nothing for it.
     */
    public void loadMoreImages(String page) {
        AccountDB acc = AccountHelper.getInstance().getAccount();
        if (acc == null)
            return;
        client = new RestClient();
        client.browsingLikebox(acc.getUsername(), currentLightboxId, page, acc.getSessionkey());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    Logs.info("fullURL", "browse success");
                    images.addAll((ArrayList<Image>) object);
                    listener.onResult(images);
                } else {
                    Logs.info("fullURL", "browse null");
                }
            }

            @Override
            public void onError(Err err) {
                Logs.info("fullURL", "browse failed");
                Logs.info("fullURL", "code: " + (err.getCode() == null ? "null" : err.getCode()));
                Logs.info("fullURL", "errcode: " + (err.getErrcode() == null ? "null" : err.getErrcode()));
                Logs.info("fullURL", "message: " + (err.getMessage() == null ? "null" : err.getMessage()));
                listener.onError(err);
            }
        });
    }


    public void setCurrentLightbox(Lightbox selectedLightbox) {
        currentLightbox = selectedLightbox;
    }

    /**
     * Uses the same string round trip as decrementTotal: "5" becomes "6".
     */
    public void incrementTotal() {
        int total = Integer.parseInt(currentLightbox.getTotal());
        currentLightbox.setTotal((total + 1) + "");
    }

    /**
     * true refreshes from the server and reports asynchronously; false reports the cached list at
     * once, on the calling thread.
     */
    public void fetchLightboxes(boolean fromServer) {
        if (fromServer)
            requestLightboxes();
        else
            listener.onResult(lightboxes);
    }

    public void removeImageFromLightbox(final Image imageToRemove) {
        AccountDB acc = AccountHelper.getInstance().getAccount();
        if (acc == null)
            return;
        if (currentLightboxId == null)
            return;

        client = new RestClient();
        client.addOrRemoveLikebox(acc.getUsername(), currentLightboxId, imageToRemove.getFilename(), "remove", acc.getSessionkey());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    // The local list changes only when the server answers "removed", in any letter
                    // case; the listener gets the raw answer either way.
                    if (((String) object).equalsIgnoreCase("removed")) {
                        for (Image img : images) {
                            if (img.getId().contentEquals(imageToRemove.getId())) {
                                images.remove(img);
                                // Stops after the first match, because continuing the for-each
                                // after remove would throw ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                }
                listener.onResult(object);
            }

            @Override
            public void onError(Err err) {
                listener.onError(err);
            }
        });
    }


    /**
     * Creates a likebox with a fixed description and privacy "0". On success the new id becomes
     * current with an empty image list, and the object is filled in locally with the name, privacy
     * "0" and total "0". It is then put at the head of the cached list, which goes to the
     * listener; currentLightbox is left as it was.
     */
    public void createLightbox(final String name) {
        AccountDB acc = AccountHelper.getInstance().getAccount();
        if (acc == null)
            return;

        client = new RestClient();
        client.createLikebox(acc.getUsername(), name,
                "Likebox desc", "0", acc.getSessionkey());

        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object object) {
                images = new ArrayList<>();
                Lightbox createdLightbox = (Lightbox) object;
                currentLightboxId = createdLightbox.getId();
                createdLightbox.setName(name);
                createdLightbox.setPrivacy("0");
                createdLightbox.setTotal("0");

                if (lightboxes == null)
                    lightboxes = new ArrayList<>();
                lightboxes.add(0, createdLightbox);

                fetchLightboxes(false);
            }

            @Override
            public void onError(Err err) {
                listener.onError(err);
            }
        });
    }

    /**
     * Sends an edit built from the lightbox's own fields plus the action, then on success patches
     * the cached list and passes it on through fetchLightboxes(false). The list must already be
     * loaded, since the handler reads lightboxes without a null check.
     */
    public void editLightbox(final String action, final Lightbox lightbox) {
        AccountDB acc = AccountHelper.getInstance().getAccount();
        if (acc == null)
            return;
        client = new RestClient();
        client.editLikebox(acc.getUsername(), lightbox.getId(), lightbox.getName(), lightbox.getDescription(), lightbox.getPrivacy(), action, acc.getSessionkey());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object object) {
                // Found by id, as the list may hold another instance of the same likebox; any
                // action other than "update" or "remove" leaves the list unchanged.
                int index = -1;
                for (int i = 0; i < lightboxes.size(); i++)
                    if (lightboxes.get(i).getId().contentEquals(lightbox.getId())) index = i;
                if (action.contentEquals("update"))
                    lightboxes.set(index, lightbox);
                else if (action.contentEquals("remove"))
                    lightboxes.remove(index);
                fetchLightboxes(false);
            }

            @Override
            public void onError(Err err) {
                listener.onError(err);
            }
        });
    }

    /**
     * Adds by filename to the current likebox. Success forwards the server's raw answer and leaves
     * images untouched, while an error hands the listener the image itself instead of the Err.
     */
    public void addImageToLightbox(final Image image) {
        AccountDB acc = AccountHelper.getInstance().getAccount();
        if (acc == null)
            return;
        if (currentLightboxId == null)
            return;

        client = new RestClient();
        client.addOrRemoveLikebox(acc.getUsername(), currentLightboxId, image.getFilename(), "add", acc.getSessionkey());
        client.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object object) {
                listener.onResult(object);
            }

            @Override
            public void onError(Err err) {
                listener.onError(image);
            }
        });
    }
}
