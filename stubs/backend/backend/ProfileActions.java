package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the backend actions of the profile area: learners' hello codes, who follows whom
 * (friends and followers), Facebook friends who learn here, and referrals. Learners are the seed
 * data/profile.json "users" and everyone who signed up here (a hello code is given on first ask).
 */
public class ProfileActions {

    private final Store store;

    public ProfileActions(Store store) {
        this.store = store;
    }

    /** The seed learners and those known here, by email. */
    private List<JSONObject> users() throws IOException, JSONException {
        List<JSONObject> users = new ArrayList<>(store.rows("users"));
        JSONArray seed = store.seed("profile").getJSONArray("users");
        for (int i = 0; i < seed.length(); i++) {
            users.add(seed.getJSONObject(i));
        }
        return users;
    }

    JSONObject user(String key, String value) throws IOException, JSONException {
        for (JSONObject user : users()) {
            if (value != null && value.equalsIgnoreCase(user.optString(key))) {
                return user;
            }
        }
        return null;
    }

    /** The learner's hello code: the one known for the email, else a new one kept for it. */
    public String getUserCode(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        if (email.isEmpty()) {
            return new JSONObject().put("error", "no email").toString();
        }
        synchronized (store) {
            JSONObject user = user("email", email);
            if (user == null) {
                user = new JSONObject().put("email", email).put("name", email.split("@")[0]).put("coins", "0")
                        .put("helloCode", String.format("HE%05d", store.rows("users").size() + 1));
                store.insert("users", user);
            }
            return new JSONObject().put("success", user.getString("helloCode")).toString();
        }
    }

    /** email follows the learner of hello code value1 (value3/value5: the follower's own code and name). */
    public String addFollower(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONObject followed = user("helloCode", request.param("value1"));
        if (email.isEmpty() || followed == null) {
            return new JSONObject().put("error", "unknown learner").toString();
        }
        if (following(email, followed.getString("email")) == null) {
            store.insert("follows", new JSONObject().put("follower", email).put("followed", followed.getString("email"))
                    .put("followerCode", request.param("value3", "")).put("followerName", request.param("value5", ""))
                    .put("time", System.currentTimeMillis()));
        }
        return new JSONObject().put("success", true).toString();
    }

    private JSONObject following(String follower, String followed) {
        for (JSONObject row : store.rows("follows")) {
            if (row.optString("follower").equalsIgnoreCase(follower) && row.optString("followed").equalsIgnoreCase(followed)
                    && !row.optBoolean("removed")) {
                return row;
            }
        }
        return null;
    }

    /** email stops following friend_email (an email or a hello code). */
    public String removeFriendFromList(Request request) throws IOException, JSONException {
        String friend = request.param("friend_email", "");
        JSONObject byCode = user("helloCode", friend);
        JSONObject row = following(request.param("email", ""), byCode != null ? byCode.getString("email") : friend);
        if (row == null) {
            return new JSONObject().put("error", "not following").toString();
        }
        synchronized (store) {
            row.put("removed", true);
        }
        return new JSONObject().put("success", true).toString();
    }

    /** A learner as a friend row: helloCode, name, coins, imageName, designation, city, country. */
    private JSONObject friendRow(String email, String fallbackCode, String fallbackName) throws IOException, JSONException {
        JSONObject user = user("email", email);
        JSONObject row = new JSONObject().put("email", email);
        row.put("helloCode", user != null ? user.optString("helloCode") : fallbackCode);
        row.put("name", user != null ? user.optString("name") : fallbackName);
        for (String key : Arrays.asList("coins", "imageName", "designation", "city", "country")) {
            row.put(key, user != null ? user.optString(key) : "");
        }
        return row;
    }

    /** Whom email follows and who follows email. */
    public String getFriendList(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONArray following = new JSONArray();
        JSONArray followers = new JSONArray();
        for (JSONObject row : store.rows("follows")) {
            if (row.optBoolean("removed")) {
                continue;
            }
            if (row.optString("follower").equalsIgnoreCase(email)) {
                following.put(friendRow(row.getString("followed"), "", ""));
            }
            if (row.optString("followed").equalsIgnoreCase(email)) {
                followers.put(friendRow(row.getString("follower"), row.optString("followerCode"), row.optString("followerName")));
            }
        }
        return new JSONObject().put("success", new JSONObject().put("following", following).put("followers", followers)).toString();
    }

    /** The learners suggested to email as friends: those it does not follow and has not removed from its suggestions. */
    public String getFriendSuggestionList(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONArray suggestions = new JSONArray();
        for (JSONObject user : users()) {
            String other = user.optString("email");
            boolean removed = false;
            for (JSONObject row : store.rows("suggestionRemovals")) {
                removed |= row.optString("email").equalsIgnoreCase(email) && row.optString("friend").equalsIgnoreCase(other);
            }
            if (!other.equalsIgnoreCase(email) && following(email, other) == null && !removed) {
                suggestions.put(friendRow(other, "", ""));
            }
        }
        return new JSONObject().put("success", suggestions).toString();
    }

    /** The learner of hello code hellocode follows the one of friend_hellocode; status true once kept. */
    public String addFriendByHellocode(Request request) throws IOException, JSONException {
        JSONObject follower = user("helloCode", request.param("hellocode"));
        JSONObject followed = user("helloCode", request.param("friend_hellocode"));
        if (follower == null || followed == null) {
            return new JSONObject().put("error", "unknown learner").toString();
        }
        synchronized (store) {
            if (following(follower.getString("email"), followed.getString("email")) == null) {
                store.insert("follows", new JSONObject().put("follower", follower.getString("email")).put("followed", followed.getString("email"))
                        .put("followerCode", follower.getString("helloCode")).put("followerName", follower.optString("name"))
                        .put("time", System.currentTimeMillis()));
            }
        }
        return new JSONObject().put("success", new JSONObject().put("status", true)).toString();
    }

    /** email no longer gets friend_email among its friend suggestions. */
    public String removeFriendFromSuggestionList(Request request) throws JSONException {
        store.insert("suggestionRemovals", new JSONObject().put("email", request.param("email", "")).put("friend", request.param("friend_email", "")));
        return new JSONObject().put("success", true).toString();
    }

    /** The same two lists as getFriendList, from which a Pro gift's recipient is picked. */
    public String getAllFollowerAndFollowingList(Request request) throws IOException, JSONException {
        return getFriendList(request);
    }

    /** Who follows the learner of helloCode (else of email), newest first (email, name, imageName, helloCode). */
    public String getPendingFriendRequest(Request request) throws IOException, JSONException {
        JSONObject shown = user("helloCode", request.param("helloCode", ""));
        if (shown != null) {
            request.params.put("email", shown.getString("email"));
        }
        JSONArray followers = new JSONObject(getFriendList(request)).getJSONObject("success").getJSONArray("followers");
        JSONArray newestFirst = new JSONArray();
        for (int i = followers.length() - 1; i >= 0; i--) {
            newestFirst.put(followers.get(i));
        }
        return newestFirst.toString();
    }

    /** The learners among the given Facebook ids (facebook_id, comma separated). */
    public String getUserDataFromFacebookId(Request request) throws IOException, JSONException {
        JSONArray found = new JSONArray();
        for (String id : request.param("facebook_id", "").split(",")) {
            JSONObject user = user("facebookId", id.trim());
            if (user != null) {
                found.put(friendRow(user.getString("email"), "", "").put("facebookId", id.trim()));
            }
        }
        return new JSONObject().put("success", found).toString();
    }

    /** Keeps an invitation sent by the learner of referralId to uid. */
    public String saveReferralRequest(Request request) throws JSONException {
        if (request.param("referralId", "").isEmpty() || request.param("uid", "").isEmpty()) {
            return new JSONObject().put("status", "failure").toString();
        }
        store.insert("referrals", new JSONObject().put("referrer", request.param("referralId")).put("invitee", request.param("uid"))
                .put("name", request.param("uname", "")).put("time", System.currentTimeMillis()));
        return new JSONObject().put("status", "success").toString();
    }

    /**
     * email joined through the hello code of a learner: accepted once per email, not for one's own
     * code nor an unknown one (status false with the reason in text).
     */
    public String acceptReferralRequest(Request request) throws IOException, JSONException {
        String email = request.param("email", "");
        JSONObject referrer = user("helloCode", request.param("helloCode"));
        String refusal = referrer == null ? "This referral code is not valid."
                : referrer.optString("email").equalsIgnoreCase(email) ? "You cannot use your own referral code."
                : store.find("acceptedReferrals", "email", email) != null ? "You have already used a referral code." : null;
        if (refusal == null) {
            store.insert("acceptedReferrals", new JSONObject().put("email", email).put("referrer", referrer.getString("email"))
                    .put("referralType", request.param("referralType", "")).put("time", System.currentTimeMillis()));
        }
        return new JSONObject().put("success", new JSONObject().put("status", refusal == null).put("text", refusal == null ? "" : refusal)).toString();
    }

    /** A creator's article (title, content, category, difficulty, image...): "id" new adds one, else that one is replaced. */
    public String updateArticleDetails(Request request) throws JSONException {
        return keepCreatorItem("articles", request);
    }

    /** A creator's video (title, YouTube link as content, category, difficulty, image...), kept as an article is. */
    public String updateVideoDetails(Request request) throws JSONException {
        return keepCreatorItem("videos", request);
    }

    private String keepCreatorItem(String table, Request request) throws JSONException {
        if (request.param("title", "").trim().isEmpty() || request.param("content", "").trim().isEmpty()) {
            return new JSONObject().put("error", "Title and content are needed").toString();
        }
        synchronized (store) {
            String id = request.param("id", "new");
            JSONObject item = "new".equals(id) ? null : store.find(table, "id", id);
            if (item == null) {
                item = new JSONObject().put("id", String.valueOf(store.rows(table).size() + 1));
                store.insert(table, item);
            }
            for (String key : Arrays.asList("title", "content", "category", "difficulty", "image", "languageIncluded", "coins", "createdBy", "creatorId")) {
                item.put(key, request.param(key, ""));
            }
            return new JSONObject().put("success", "saved").put("id", item.getString("id")).toString();
        }
    }

    /**
     * The public profile of the learner of helloCode (else of email): name, image (the last avatar
     * sent by addAvatar, else the seed picture), city, country, designation, the edits sent by
     * updateUserProfile, the rank by coins among all learners and in the city, and how many follow
     * them and whom they follow.
     */
    public String getUserProfile(Request request) throws IOException, JSONException {
        String helloCode = request.param("helloCode", "");
        JSONObject user = helloCode.isEmpty() ? user("email", request.param("email", "")) : user("helloCode", helloCode);
        if (user == null) {
            return new JSONObject().put("error", "unknown learner").toString();
        }
        String email = user.getString("email");
        JSONObject profile = new JSONObject().put("helloCode", user.optString("helloCode")).put("email", email)
                .put("name", user.optString("name")).put("initialAvatar", user.optString("imageName"))
                .put("image", avatarOf(user)).put("gender", user.optString("gender"));
        for (String key : Arrays.asList("city", "country", "designation", "avatarZipPath")) {
            profile.put(key, user.optString(key));
        }
        JSONObject edit = store.find("profileEdits", "email", email);
        if (edit != null) {
            if (!edit.optString("name").isEmpty()) {
                profile.put("name", edit.getString("name"));
            }
            if (!edit.optString("occupation").isEmpty()) {
                profile.put("occupation", new JSONObject(edit.getString("occupation")));
            }
            for (String key : Arrays.asList("education", "experience")) {
                if (!edit.optString(key).isEmpty()) {
                    profile.put(key, new JSONArray(edit.getString(key)));
                }
            }
        }
        int rank = 1, cityRank = 1;
        for (JSONObject other : users()) {
            if (other.optInt("coins") > user.optInt("coins")) {
                rank++;
                cityRank += other.optString("city").equalsIgnoreCase(user.optString("city")) ? 1 : 0;
            }
        }
        profile.put("rank", new JSONObject().put("rank", rank).put("city_rank", cityRank));
        int followers = 0, followings = 0;
        for (JSONObject row : store.rows("follows")) {
            if (!row.optBoolean("removed")) {
                followers += row.optString("followed").equalsIgnoreCase(email) ? 1 : 0;
                followings += row.optString("follower").equalsIgnoreCase(email) ? 1 : 0;
            }
        }
        profile.put("totalFollowers", followers).put("totalFollowings", followings);
        // The score of the learner's latest completed certified test (TestActions' rows), when there is one.
        for (JSONObject test : store.rows("tests")) {
            if (email.equalsIgnoreCase(test.optString("email")) && "completed".equals(test.optString("status"))) {
                profile.put("certified_test_score", TestActions.score(store, test.optString("testId")));
            }
        }
        return new JSONObject().put("success", profile).toString();
    }

    /** The last avatar the learner chose (addAvatar), else the seed picture, else NOT SET. */
    private String avatarOf(JSONObject user) throws JSONException {
        String avatar = user.optString("imageName", "NOT SET");
        for (JSONObject row : store.rows("avatars")) {
            if (row.optString("email").equalsIgnoreCase(user.optString("email")) && !row.optString("avatar").isEmpty()) {
                avatar = row.getString("avatar");
            }
        }
        return avatar.isEmpty() ? "NOT SET" : avatar;
    }

    /** The avatar of the learner of helloCode as data: the avatar chosen and the gender. */
    public String getUserAvatarDetails(Request request) throws IOException, JSONException {
        JSONObject user = user("helloCode", request.param("helloCode", ""));
        if (user == null) {
            return new JSONObject().put("error", "unknown learner").toString();
        }
        JSONObject data = new JSONObject().put("avatar", avatarOf(user)).put("gender", user.optString("gender"));
        return new JSONObject().put("success", new JSONObject().put("data", data)).toString();
    }

    /** Keeps the learner's (email) uploaded profile picture, with the screen density it is for. */
    public String uploadProfileImage(Request request) throws JSONException {
        String email = request.param("email", "");
        if (email.isEmpty() || request.files.isEmpty()) {
            return new JSONObject().put("error", "no email or no file").toString();
        }
        Request.Upload upload = request.files.values().iterator().next();
        store.insert("profileImages", new JSONObject().put("email", email).put("density", request.param("density", ""))
                .put("name", upload.name).put("size", upload.bytes.length));
        return new JSONObject().put("success", "uploaded").toString();
    }

    /** The learner's (email) own edits of the public profile: name, occupation, education, experience. */
    public String updateUserProfile(Request request) throws JSONException {
        String email = request.param("email", "");
        if (email.isEmpty()) {
            return new JSONObject().put("error", "no email").toString();
        }
        synchronized (store) {
            JSONObject edit = store.find("profileEdits", "email", email);
            if (edit == null) {
                edit = new JSONObject().put("email", email);
                store.insert("profileEdits", edit);
            }
            for (String key : Arrays.asList("name", "occupation", "education", "experience")) {
                edit.put(key, request.param(key, ""));
            }
        }
        return new JSONObject().put("success", "saved").toString();
    }

    /** Whether the learner (email) hid their profile from search (isBlocked 1) or showed it (0). */
    public String updateIsSearchBlocked(Request request) throws JSONException {
        String email = request.param("email", "");
        if (email.isEmpty()) {
            return new JSONObject().put("error", "no email").toString();
        }
        store.insert("searchBlocks", new JSONObject().put("email", email).put("isBlocked", "1".equals(request.param("isBlocked", "0")) ? 1 : 0));
        return new JSONObject().put("success", "saved").toString();
    }

    /** 1 when the learner's (email) last choice hid the profile from search, else 0. */
    public String getSearchBlockedStatus(Request request) throws JSONException {
        int blocked = 0;
        for (JSONObject row : store.rows("searchBlocks")) {
            if (row.optString("email").equalsIgnoreCase(request.param("email", ""))) {
                blocked = row.getInt("isBlocked");
            }
        }
        return new JSONObject().put("success", blocked).toString();
    }

    /**
     * The conversations the learner of helloCode published (their seed "conversations"), "limit" from
     * "offset": previewId, convId, score, likes, dislikes, createdAt, with the preview's title and
     * friend from data/conversation-previews.json.
     */
    public String getVideoAssetsDataByHelloCode(Request request) throws IOException, JSONException {
        JSONObject user = user("helloCode", request.param("helloCode", ""));
        JSONObject previews = store.seed("conversation-previews");
        JSONArray page = new JSONArray();
        for (JSONObject item : published(user, "conversations", request)) {
            JSONObject preview = previews.optJSONObject(item.getString("previewId"));
            page.put(item.put("title", preview != null ? preview.optString("Title") : "").put("friendName", preview != null ? preview.optString("FriendName") : "")
                    .put("helloCode", user.getString("helloCode")));
        }
        return new JSONObject().put("success", page).toString();
    }

    /**
     * The dubbings the learner of hello_code published (their seed "dubbings"), "limit" from "offset":
     * previewId, dubbingId, score, likes, dislikes, createdAt, with the clip's title from data/dubbing-games.json.
     */
    public String getPreviewDataByHelloCode(Request request) throws IOException, JSONException {
        JSONObject user = user("helloCode", request.param("hello_code", ""));
        JSONObject clips = store.seed("dubbing-games");
        JSONArray page = new JSONArray();
        for (JSONObject item : published(user, "dubbings", request)) {
            JSONObject clip = clips.optJSONObject(item.getString("dubbingId"));
            page.put(item.put("title", clip != null ? clip.optString("Title") : ""));
        }
        return new JSONObject().put("success", page).toString();
    }

    /** The learner of helloCode takes their published item "id" (a previewId) off their profile. */
    public String unpublishVideoAssetsData(Request request) throws JSONException {
        String helloCode = request.param("helloCode", "");
        if (helloCode.isEmpty() || request.param("id", "").isEmpty()) {
            return new JSONObject().put("error", "missing helloCode or id").toString();
        }
        store.insert("unpublished", new JSONObject().put("helloCode", helloCode).put("previewId", request.param("id")));
        return new JSONObject().put("success", true).toString();
    }

    /** Copies of the learner's items of kind that are still published, "limit" (default 5) from "offset" (default 0); none for an unknown learner. */
    private List<JSONObject> published(JSONObject user, String kind, Request request) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = user == null ? null : user.optJSONArray(kind);
        for (int i = 0; all != null && i < all.length(); i++) {
            boolean unpublished = false;
            for (JSONObject row : store.rows("unpublished")) {
                unpublished |= row.getString("helloCode").equals(user.getString("helloCode"))
                        && row.getString("previewId").equals(all.getJSONObject(i).optString("previewId"));
            }
            if (!unpublished) {
                items.add(new JSONObject(all.getJSONObject(i).toString()));
            }
        }
        int offset = Integer.parseInt(request.param("offset", "0"));
        int limit = Integer.parseInt(request.param("limit", "5"));
        return items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
    }
}
