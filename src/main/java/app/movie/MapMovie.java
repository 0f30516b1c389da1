package app.movie;

/** Class for saving info about a movie inside a map. */
public class MapMovie extends Movie {
	/**
	 * Not parcelled: writeToParcel and CREATOR are inherited, so this unparcels as a plain Movie.
	 */
	public int mapId;

	public MapMovie(int movieId, String url, float size, int mapId) {
		super(movieId, url, size);
		this.mapId = mapId;
	}
}
