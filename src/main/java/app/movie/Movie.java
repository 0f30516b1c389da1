/*
 * Holds the id, URL and size of a movie and implements Parcelable, so it can be written to and
 * rebuilt from a Parcel.
 */
package app.movie;

import android.os.Parcel;
import android.os.Parcelable;

/** Class for saving info about a particular movie. */
public class Movie implements Parcelable {
    public int movieId;
	public String url;
	public float size;

	public Movie(int movieId, String url, float size) {
		super();
        this.movieId = movieId;
		this.url = url;
		this.size = size;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.movieId);
        dest.writeString(this.url);
        dest.writeFloat(this.size);
    }

    /**
     * Two movies are equal when their movieId values match, regardless of URL or size.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Movie)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        Movie m = (Movie)o;
        if (this.movieId == m.movieId) {
            return true;
        }
        return false;
    }

    /**
     * Reads the fields in the same int, string, float order that writeToParcel writes them;
     * changing one order without the other corrupts the values.
     */
    protected Movie(Parcel in) {
        this.movieId = in.readInt();
        this.url = in.readString();
        this.size = in.readFloat();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild Movie instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel source) {
            return new Movie(source);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
