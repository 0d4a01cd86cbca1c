package backend;

/**
 * Stands in for the ad server's image folder (the "basePath" of a lesson ad set in data/native-ads.json,
 * ".../English-App/NativeAds/"): NAME is the seed file data/native-ad-images/NAME (english-club.png, a placeholder
 * picture: one circle on a plain ground), which FetchNativeAdsFromServer keeps for the in-lesson ad slide.
 * Anything else answers 404 (served as ChatGameFiles serves its folder).
 */
public class NativeAdImages extends ChatGameFiles {

    public static final String PATH = "/English-App/NativeAds/";

    public NativeAdImages() {
        super(PATH, "native-ad-images");
    }
}
