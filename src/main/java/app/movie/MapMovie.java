package app.movie;

/** Class for saving info about a movie inside a map. */
public class MapMovie extends Movie {
	/**
	 * Not parcelled: writeToParcel and CREATOR are inherited, so this unparcels as a plain Movie.
	 */
	public int mapMovieId;

	public MapMovie(int movieId, String url, float size, int mapMovieId) {
		super(movieId, url, size);
		this.mapMovieId = mapMovieId;
	}
}
