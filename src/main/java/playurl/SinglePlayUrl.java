package playurl;

/** One plain file (type "single"), downloaded whole by download.SingleTsDownloader. */
public class SinglePlayUrl extends PlayUrl {
    public SinglePlayUrl() {
        totalUrlNum = 1;
    }
}
