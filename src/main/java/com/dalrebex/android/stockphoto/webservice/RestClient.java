package com.dalrebex.android.stockphoto.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Above16Agreement;
import com.dalrebex.android.stockphoto.model.Category;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Image;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.dalrebex.android.stockphoto.model.Lightboxes;
import com.dalrebex.android.stockphoto.model.NewsletterAgreement;
import com.dalrebex.android.stockphoto.model.Plan;
import com.dalrebex.android.stockphoto.model.Response;
import com.dalrebex.android.stockphoto.model.Session;
import com.dalrebex.android.stockphoto.model.Token;
import com.dalrebex.android.stockphoto.model.TrackingAgreement;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.List;

import api.client.RfWebServices;

/**
 * Client of the app's API server (README, "Protocol"). Each call is a form POST of
 * method=&lt;name&gt; to &lt;api_base_url&gt;rest/, read by Spring's RestTemplate into the Simple
 * XML models (&lt;rsp stat="ok|fail"&gt;), or by Jackson for the plans. A call runs on a new
 * worker thread, which has no Looper, and hands its result to the listener once the caller has
 * set it, so the listener may be set right after the call.
 */
public class RestClient {

    /**
     * Appended straight to the service URL, so that URL has to end in a slash.
     */
    private static final String ENDPOINT = "rest/";

    /** How long a finished call waits for its caller to set the listener. */
    private static final long LISTENER_WAIT_MS = 30000;

    /**
     * Set on the caller's thread and read by the worker only inside synchronized methods.
     */
    private ResultHandler listener;
    private ProgressDialog loadingDialog;
    /**
     * Has to be set before the call method starts the worker, which reads it once the reply is in.
     */
    private boolean showsLoadingDialog;

    /** Picks the part of a parsed reply that the caller receives. */
    private interface Reply<T> {
        /**
         * Runs on the worker thread, and only for replies whose stat is "ok".
         */
        Object result(T reply);
    }

    /** A reply that is only a list of keywords or categories. */
    @Root(name = "rsp", strict = false)
    static class ListReply {
        /**
         * An absent element leaves its field null. Each reader of keywords or categories decides
         * what null means.
         */
        @Attribute(required = false)
        String stat;
        @Element(required = false)
        Err err;
        @ElementList(entry = "keyword", inline = true, required = false)
        ArrayList<String> keywords;
        @ElementList(entry = "category", inline = true, required = false)
        ArrayList<Category> categories;
    }

    /**
     * Shows a progress dialog with the given text until the reply arrives.
     */
    public RestClient showLoadingDialog(final Context context, final int messageId) {
        showsLoadingDialog = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Indeterminate and not cancelable, so it stays until the reply dismisses it.
                loadingDialog = ProgressDialog.show(context, null, context.getString(messageId), true, false);
            }
        });
        return this;
    }

    public synchronized void setCallBackListener(ResultHandler listener) {
        this.listener = listener;
        // Wakes a worker already blocked in awaitListener. A listener set before the reply arrives
        // is simply found there.
        notifyAll();
    }

    private synchronized ResultHandler awaitListener() {
        // Loops because wait can wake early. It gives up after 30 s in total, not 30 s per wake.
        long end = System.currentTimeMillis() + LISTENER_WAIT_MS;
        while (listener == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) break;
            try {
                wait(left);
            } catch (InterruptedException e) {
                // On interrupt the result is dropped, as on timeout.
                return null;
            }
        }
        return listener;
    }

    /**
     * The method and apikey always come first, then name/value pairs. A trailing name with no
     * value is ignored, so form("m", "a", "1", "b") sends method, apikey and a=1.
     */
    private static MultiValueMap<String, String> form(String method, String... namesAndValues) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("method", method);
        form.add("apikey", RfWebServices.Companion.getApiKey());
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            form.add(namesAndValues[i], namesAndValues[i + 1]);
        }
        return form;
    }

    /**
     * A new template on every call. These converters are added after RestTemplate's default ones.
     */
    private static RestTemplate restTemplate() {
        RestTemplate template = new RestTemplate();
        template.getMessageConverters().add(new FormHttpMessageConverter());
        template.getMessageConverters().add(new SimpleXmlHttpMessageConverter());
        template.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        template.setErrorHandler(new MyResponseErrorHandler());
        return template;
    }

    /** The error of a reply whose stat is not "ok", else null. */
    private static Err failure(Object reply) {
        // A new reply type needs its own branch here. Otherwise stat stays null and every reply of
        // that type counts as failed.
        String stat = null;
        Err err = null;
        if (reply instanceof Response) {
            stat = ((Response) reply).getStat();
            err = ((Response) reply).getErr();
        } else if (reply instanceof Lightboxes) {
            stat = ((Lightboxes) reply).getStat();
            err = ((Lightboxes) reply).getErr();
        } else if (reply instanceof ListReply) {
            stat = ((ListReply) reply).stat;
            err = ((ListReply) reply).err;
        } else if (reply instanceof Above16Agreement) {
            stat = ((Above16Agreement) reply).getStat();
            err = ((Above16Agreement) reply).getErr();
        } else if (reply instanceof NewsletterAgreement) {
            stat = ((NewsletterAgreement) reply).getStat();
            err = ((NewsletterAgreement) reply).getErr();
        } else if (reply instanceof TrackingAgreement) {
            stat = ((TrackingAgreement) reply).getStat();
            err = ((TrackingAgreement) reply).getErr();
        } else if (reply instanceof Plan) {
            // Plan carries no Err, so a failed plan list always reports the generic message.
            stat = ((Plan) reply).getStat();
        }
        if ("ok".equals(stat)) return null;
        // This also covers a null body, which postForObject returns for an empty reply.
        return err != null ? err : new Err(null, null, "Invalid response from server");
    }

    private <T> void call(final Class<T> type, final Reply<T> reply, final MultiValueMap<String, String> form) {
        // The service URL is read at each call, not once per client.
        final String url = RfWebServices.Companion.getServiceUrl() + ENDPOINT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Err error;
                try {
                    T body = restTemplate().postForObject(url, form, type);
                    error = failure(body);
                    // An exception thrown by the Reply, such as a missing session or lightbox, is
                    // caught below and reported as error -1.
                    if (error == null) result = reply.result(body);
                } catch (RuntimeException e) {
                    // network failures and unreadable replies
                    error = new Err("-1", null, e.toString());
                }
                // The dismiss is posted before waiting for the listener, so the dialog closes even
                // when no listener ever comes. Both show and dismiss run on the main thread in the
                // order they were posted.
                if (showsLoadingDialog) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) loadingDialog.dismiss();
                        }
                    });
                }
                // The listener runs on this worker thread, so it has to post its own UI work to
                // the main thread.
                ResultHandler handler = awaitListener();
                // With no listener after 30 s, the result is discarded without a trace.
                if (handler == null) return;
                if (error != null) {
                    handler.onError(error);
                } else {
                    handler.onSuccess(result);
                }
            }
        }, "RestClient " + form.getFirst("method")).start();
    }

    // ---- account ----

    /** Gives a Session; with token "yes" it also holds the access and refresh tokens. */
    public void userLogin(String username, String password, String token) {
        // Passing "yes" as token asks for the access and refresh tokens as well.
        call(Response.class, Response::getSession,
                form("auth.login", "username", username, "password", password, "token", token));
    }

    /** Gives the new username. */
    public void userSignUp(String username, String firstName, String lastName, String email, String password, String country) {
        call(Response.class, Response::getUsername, form("auth.signup", "username", username, "firstname", firstName,
                "lastname", lastName, "email", email, "password", password, "country", country));
    }

    /** Gives a Token with the new access and refresh tokens. */
    public void refreshToken(String accessToken, String refreshToken) {
        call(Response.class, new Reply<Response>() {
            @Override
            public Object result(Response reply) {
                Session session = reply.getSession();
                Token token = new Token();
                // A reply without a session throws here and ends up as error -1.
                token.accessToken = session.getToken();
                token.refreshToken = session.getRefreshToken();
                token.expireInSecond = session.getTokenExpireSecond();
                return token;
            }
        }, form("auth.refreshToken", "access_token", accessToken, "refresh_token", refreshToken));
    }

    /** Gives the Profile. */
    public void getUserProfile(String username, String sessionKey) {
        call(Response.class, Response::getProfile, form("user.profile", "username", username, "sesskey", sessionKey));
    }

    /** Gives the number of download slots left, as a String. */
    public void getRemainingSlot(String username) {
        call(Response.class, Response::getTotal, form("user.slots", "username", username));
    }

    public void updateAbove16(String username, String lang, int action) {
        // The whole agreement reply is handed on, not a part of it.
        call(Above16Agreement.class, a -> a, form("agreement.logUserAgreement.age",
                "username", username, "lang", lang, "action", String.valueOf(action)));
    }

    public void updateNewsLetter(String username, String lang, int action) {
        call(NewsletterAgreement.class, a -> a, form("agreement.logUserAgreement.newsletter",
                "username", username, "lang", lang, "action", String.valueOf(action)));
    }

    public void updateTracking(String username, String lang, int action) {
        call(TrackingAgreement.class, a -> a, form("agreement.logUserAgreement.tracking",
                "username", username, "lang", lang, "action", String.valueOf(action)));
    }

    // ---- catalogue ----

    /** Gives a List of Category, or null when there is none. */
    public void getCategoryList() {
        call(ListReply.class, r -> r.categories, form("categories.list"));
    }

    /** Gives an ArrayList of suggested keywords, empty when there is none. */
    public void getAutoCompleteKeyword(String lang, String keyword) {
        call(ListReply.class, r -> r.keywords != null ? r.keywords : new ArrayList<String>(),
                form("keywords.suggest", "lang", lang, "keyword", keyword));
    }

    /** Gives an ArrayList of related keywords, or null when there is none. */
    public void getKeywordForRelatedSearch(String lang, String keyword) {
        call(ListReply.class, r -> r.keywords, form("keywords.related", "lang", lang, "keyword", keyword));
    }

    /** Gives one page of ImageData; params are the search filters (keyword, sort, filter, ...). */
    public void advanceSearch(int page, ArrayMap<String, String> params) {
        MultiValueMap<String, String> form = form("search.images", "page", String.valueOf(page));
        // add appends values, so a filter named "page" would send a second page value rather than
        // replace the first.
        for (int i = 0; i < params.size(); i++) {
            form.add(params.keyAt(i), params.valueAt(i));
        }
        call(Response.class, Response::getImages, form);
    }

    /** Gives one page of ImageData. */
    public void getSimilarImage(String imageId, String page, String perPage) {
        call(Response.class, Response::getImages,
                form("search.similar", "imageid", imageId, "page", page, "perpage", perPage));
    }

    /** Gives the ImageDetail. */
    public void getImageDetails(String imageId) {
        call(Response.class, Response::getImageDetail, form("images.details", "imageid", imageId));
    }

    /** Gives the status String "flagged". */
    public void flagAsInappropriate(String imageId, String filename) {
        call(Response.class, Response::getStatus, form("images.flag", "imageid", imageId, "filename", filename));
    }

    // ---- likeboxes ----

    /** Gives an ArrayList of Lightbox, each with up to covers images. */
    public void retrieveLikeboxList(String username, String sessionKey, String covers) {
        call(Lightboxes.class, new Reply<Lightboxes>() {
            @Override
            public Object result(Lightboxes reply) {
                List<Lightbox> list = reply.getLightboxes();
                // An absent list becomes empty here, unlike browsingLikebox, which gives null.
                return list == null ? new ArrayList<Lightbox>() : new ArrayList<Lightbox>(list);
            }
        }, form("likebox.list", "username", username, "sesskey", sessionKey, "covers", covers));
    }

    /** Gives an ArrayList of Image for the page, or null when the page is empty. */
    public void browsingLikebox(String username, String lightboxId, String page, String sessionKey) {
        call(Response.class, new Reply<Response>() {
            @Override
            public Object result(Response reply) {
                // A reply without a lightbox throws here and is reported as error -1.
                List<Image> images = reply.getLightbox().getImage();
                return images == null ? null : new ArrayList<Image>(images);
            }
        }, form("likebox.browse", "username", username, "sesskey", sessionKey, "lightboxid", lightboxId, "page", page));
    }

    /** Gives the new Lightbox. */
    public void createLikebox(String username, String name, String description, String privacy, String sessionKey) {
        call(Response.class, Response::getLightbox, form("likebox.create", "username", username, "sesskey", sessionKey,
                "name", name, "description", description, "privacy", privacy));
    }

    /** action "update" or "remove"; gives the status String "updated" or "removed". */
    public void editLikebox(String username, String lightboxId, String name, String description, String privacy,
                            String action, String sessionKey) {
        call(Response.class, Response::getStatus, form("likebox.edit", "username", username, "sesskey", sessionKey,
                "lightboxid", lightboxId, "name", name, "description", description, "privacy", privacy, "action", action));
    }

    /** action "add" or "remove"; gives the status String "added" or "removed". */
    public void addOrRemoveLikebox(String username, String lightboxId, String filename, String action, String sessionKey) {
        call(Response.class, Response::getStatus, form("likebox.image", "username", username, "sesskey", sessionKey,
                "lightboxid", lightboxId, "filename", filename, "action", action));
    }

    // ---- purchases and history ----

    /** Gives the List of Package (JSON). */
    public void getPlans() {
        // Read with Jackson. Its stat still has to be "ok", and a failure never carries a server
        // Err.
        call(Plan.class, Plan::getPlans, form("plans.list"));
    }

    /** Gives an ArrayList of Transaction for the page, empty past the last one. */
    public void getPurchaseHistory(String username, String page) {
        call(Response.class, new Reply<Response>() {
            @Override
            public Object result(Response reply) {
                return reply.getTransactions() == null ? new ArrayList<>() : new ArrayList<>(reply.getTransactions());
            }
        }, form("history.purchases", "username", username, "page", page));
    }

    /** Gives ImageData of up to 50 downloads from offset, newest first. */
    public void getDownloadHistory(String username, int offset) {
        // The offset is sent as a decimal string. Paging is by offset, not by page number.
        call(Response.class, Response::getImages, form("history.downloads", "username", username, "offset", String.valueOf(offset)));
    }
}
