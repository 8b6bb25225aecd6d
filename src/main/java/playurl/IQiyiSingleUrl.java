package playurl;

import java.util.Objects;

/** One part of a segment_video (the "duration|url" list or an ffconcat file). */
public class IQiyiSingleUrl extends PlayUrl {
    /** Duration in milliseconds, as text. */
    public String duration;

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(duration, ((IQiyiSingleUrl) o).duration);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(duration);
    }
}
