-- Stand-in for the app's server database (dbCloud.db): serve.py builds dbCloud.db from this file.
CREATE TABLE tbDatabaseInfo (_id INTEGER PRIMARY KEY, dbVersion TEXT, dbDate TEXT, dbChangelog TEXT);
INSERT INTO tbDatabaseInfo VALUES (1, '1.0', '2026-01-10', '<p>First database.</p>');
INSERT INTO tbDatabaseInfo VALUES (2, '1.1', '2026-12-01', '<p>Dust 2 and Mirage lineups added.</p>');
CREATE TABLE tbTags (_id INTEGER PRIMARY KEY, TagDbName TEXT, TagDisplayName TEXT);
INSERT INTO tbTags VALUES (1, 'a site', 'A site'), (2, 'b site', 'B site'), (3, 'mid', 'Mid'), (4, 'jumpthrow', 'Jump throw');
CREATE TABLE tbMapsTags (_id INTEGER PRIMARY KEY, Tags TEXT);
INSERT INTO tbMapsTags VALUES (9, '1,2,3,4'), (1, '1,2,3');
CREATE TABLE tbPlacesDUST2 (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesDUST2 (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesMIRAGE (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesMIRAGE (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesINFERNO (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesINFERNO (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesNUKE (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesNUKE (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesCACHE (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesCACHE (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesCOBBLESTONE (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesCOBBLESTONE (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesOVERPASS (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesOVERPASS (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesTRAIN (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesTRAIN (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesINFERNEW (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesINFERNEW (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesNEWDUST2 (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesNEWDUST2 (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesVERTIGO (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesVERTIGO (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesNEWCACHE (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesNEWCACHE (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
CREATE TABLE tbPlacesANUBIS (_id INTEGER PRIMARY KEY, Xcord INTEGER, Ycord INTEGER, CategoryId INTEGER);
CREATE TABLE tbMoviesANUBIS (_id INTEGER PRIMARY KEY, MovieURL TEXT, MovieTitle TEXT, MovieDescEN TEXT, MovieKeyFrame INTEGER, Size REAL, Tags TEXT, Added TEXT, PlaceId INTEGER, Author TEXT, Xcord INTEGER, Ycord INTEGER);
INSERT INTO tbPlacesNEWDUST2 VALUES
  (1, 200, 250, 0),
  (2, 260, 550, 0),
  (3, 380, 290, 1),
  (4, 440, 590, 1),
  (5, 560, 330, 2),
  (6, 620, 630, 2),
  (7, 740, 370, 3),
  (8, 800, 670, 3);
INSERT INTO tbMoviesNEWDUST2 VALUES
  (1, 'http://localhost:8765/movies/d21.mp4', 'Smoke b site 1', 'Smoke to b site from spot 1.', 1000, 1.5, 'ct,128 tick,b site', '2026-12-01', 1, 'dallaria', 120, 370),
  (2, 'http://localhost:8765/movies/d22.mp4', 'Smoke mid 2', 'Smoke to mid from spot 2.', 1500, 1.75, 'tt,64 tick,mid,jumpthrow', '2026-12-02', 1, 'dallaria', 280, 370),
  (3, 'http://localhost:8765/movies/d23.mp4', 'Smoke mid 3', 'Smoke to mid from spot 1.', 1000, 1.5, 'ct,64 tick,mid', '2026-12-01', 2, 'dallaria', 180, 670),
  (4, 'http://localhost:8765/movies/d24.mp4', 'Smoke a site 4', 'Smoke to a site from spot 2.', 1500, 1.75, 'tt,128 tick,a site,jumpthrow', '2026-12-02', 2, 'dallaria', 340, 670),
  (5, 'http://localhost:8765/movies/d25.mp4', 'Flash a site 5', 'Flash to a site from spot 1.', 1000, 1.5, 'ct,128 tick,a site', '2026-12-01', 3, 'dallaria', 300, 410),
  (6, 'http://localhost:8765/movies/d26.mp4', 'Flash b site 6', 'Flash to b site from spot 2.', 1500, 1.75, 'tt,64 tick,b site', '2026-12-02', 3, 'dallaria', 460, 410),
  (7, 'http://localhost:8765/movies/d27.mp4', 'Flash b site 7', 'Flash to b site from spot 1.', 1000, 1.5, 'ct,64 tick,b site', '2026-12-01', 4, 'dallaria', 360, 710),
  (8, 'http://localhost:8765/movies/d28.mp4', 'Flash mid 8', 'Flash to mid from spot 2.', 1500, 1.75, 'tt,128 tick,mid', '2026-12-02', 4, 'dallaria', 520, 710),
  (9, 'http://localhost:8765/movies/d29.mp4', 'Molotov mid 9', 'Molotov to mid from spot 1.', 1000, 1.5, 'ct,128 tick,mid', '2026-12-01', 5, 'dallaria', 480, 450),
  (10, 'http://localhost:8765/movies/d210.mp4', 'Molotov a site 10', 'Molotov to a site from spot 2.', 1500, 1.75, 'tt,64 tick,a site', '2026-12-02', 5, 'dallaria', 640, 450),
  (11, 'http://localhost:8765/movies/d211.mp4', 'Molotov a site 11', 'Molotov to a site from spot 1.', 1000, 1.5, 'ct,64 tick,a site', '2026-12-01', 6, 'dallaria', 540, 750),
  (12, 'http://localhost:8765/movies/d212.mp4', 'Molotov b site 12', 'Molotov to b site from spot 2.', 1500, 1.75, 'tt,128 tick,b site', '2026-12-02', 6, 'dallaria', 700, 750),
  (13, 'http://localhost:8765/movies/d213.mp4', 'HE grenade b site 13', 'HE grenade to b site from spot 1.', 1000, 1.5, 'ct,128 tick,b site', '2026-12-01', 7, 'dallaria', 660, 490),
  (14, 'http://localhost:8765/movies/d214.mp4', 'HE grenade mid 14', 'HE grenade to mid from spot 2.', 1500, 1.75, 'tt,64 tick,mid', '2026-12-02', 7, 'dallaria', 820, 490),
  (15, 'http://localhost:8765/movies/d215.mp4', 'HE grenade mid 15', 'HE grenade to mid from spot 1.', 1000, 1.5, 'ct,64 tick,mid', '2026-12-01', 8, 'dallaria', 720, 790),
  (16, 'http://localhost:8765/movies/d216.mp4', 'HE grenade a site 16', 'HE grenade to a site from spot 2.', 1500, 1.75, 'tt,128 tick,a site', '2026-12-02', 8, 'dallaria', 880, 790),
  (17, 'http://localhost:8765/movies/d217.mp4', 'Extra trick 1', 'A boost spot.', 500, 2.0, 'tt,128 tick,mid', '2026-12-03', -2, 'kiu', 400, 800),
  (18, 'http://localhost:8765/movies/d218.mp4', 'Extra trick 2', 'A boost spot.', 500, 2.0, 'tt,128 tick,mid', '2026-12-03', -2, 'kiu', 600, 800),
  (19, 'http://localhost:8765/movies/d219.mp4', 'Retake guide', 'How to retake Dust 2.', 0, 3.0, 'ct,64 tick,b site', '2026-12-04', -1, 'kiu', 700, 150);
INSERT INTO tbPlacesMIRAGE VALUES
  (1, 200, 250, 0),
  (2, 260, 550, 0),
  (3, 380, 290, 1),
  (4, 440, 590, 1),
  (5, 560, 330, 2),
  (6, 620, 630, 2),
  (7, 740, 370, 3),
  (8, 800, 670, 3);
INSERT INTO tbMoviesMIRAGE VALUES
  (1, 'http://localhost:8765/movies/mi1.mp4', 'Smoke b site 1', 'Smoke to b site from spot 1.', 1000, 1.5, 'ct,128 tick,b site', '2026-12-01', 1, 'dallaria', 120, 370),
  (2, 'http://localhost:8765/movies/mi2.mp4', 'Smoke mid 2', 'Smoke to mid from spot 2.', 1500, 1.75, 'tt,64 tick,mid,jumpthrow', '2026-12-02', 1, 'dallaria', 280, 370),
  (3, 'http://localhost:8765/movies/mi3.mp4', 'Smoke mid 3', 'Smoke to mid from spot 1.', 1000, 1.5, 'ct,64 tick,mid', '2026-12-01', 2, 'dallaria', 180, 670),
  (4, 'http://localhost:8765/movies/mi4.mp4', 'Smoke a site 4', 'Smoke to a site from spot 2.', 1500, 1.75, 'tt,128 tick,a site,jumpthrow', '2026-12-02', 2, 'dallaria', 340, 670),
  (5, 'http://localhost:8765/movies/mi5.mp4', 'Flash a site 5', 'Flash to a site from spot 1.', 1000, 1.5, 'ct,128 tick,a site', '2026-12-01', 3, 'dallaria', 300, 410),
  (6, 'http://localhost:8765/movies/mi6.mp4', 'Flash b site 6', 'Flash to b site from spot 2.', 1500, 1.75, 'tt,64 tick,b site', '2026-12-02', 3, 'dallaria', 460, 410),
  (7, 'http://localhost:8765/movies/mi7.mp4', 'Flash b site 7', 'Flash to b site from spot 1.', 1000, 1.5, 'ct,64 tick,b site', '2026-12-01', 4, 'dallaria', 360, 710),
  (8, 'http://localhost:8765/movies/mi8.mp4', 'Flash mid 8', 'Flash to mid from spot 2.', 1500, 1.75, 'tt,128 tick,mid', '2026-12-02', 4, 'dallaria', 520, 710),
  (9, 'http://localhost:8765/movies/mi9.mp4', 'Molotov mid 9', 'Molotov to mid from spot 1.', 1000, 1.5, 'ct,128 tick,mid', '2026-12-01', 5, 'dallaria', 480, 450),
  (10, 'http://localhost:8765/movies/mi10.mp4', 'Molotov a site 10', 'Molotov to a site from spot 2.', 1500, 1.75, 'tt,64 tick,a site', '2026-12-02', 5, 'dallaria', 640, 450),
  (11, 'http://localhost:8765/movies/mi11.mp4', 'Molotov a site 11', 'Molotov to a site from spot 1.', 1000, 1.5, 'ct,64 tick,a site', '2026-12-01', 6, 'dallaria', 540, 750),
  (12, 'http://localhost:8765/movies/mi12.mp4', 'Molotov b site 12', 'Molotov to b site from spot 2.', 1500, 1.75, 'tt,128 tick,b site', '2026-12-02', 6, 'dallaria', 700, 750),
  (13, 'http://localhost:8765/movies/mi13.mp4', 'HE grenade b site 13', 'HE grenade to b site from spot 1.', 1000, 1.5, 'ct,128 tick,b site', '2026-12-01', 7, 'dallaria', 660, 490),
  (14, 'http://localhost:8765/movies/mi14.mp4', 'HE grenade mid 14', 'HE grenade to mid from spot 2.', 1500, 1.75, 'tt,64 tick,mid', '2026-12-02', 7, 'dallaria', 820, 490),
  (15, 'http://localhost:8765/movies/mi15.mp4', 'HE grenade mid 15', 'HE grenade to mid from spot 1.', 1000, 1.5, 'ct,64 tick,mid', '2026-12-01', 8, 'dallaria', 720, 790),
  (16, 'http://localhost:8765/movies/mi16.mp4', 'HE grenade a site 16', 'HE grenade to a site from spot 2.', 1500, 1.75, 'tt,128 tick,a site', '2026-12-02', 8, 'dallaria', 880, 790),
  (17, 'http://localhost:8765/movies/mi17.mp4', 'Extra trick 1', 'A boost spot.', 500, 2.0, 'tt,128 tick,mid', '2026-12-03', -2, 'kiu', 400, 800),
  (18, 'http://localhost:8765/movies/mi18.mp4', 'Extra trick 2', 'A boost spot.', 500, 2.0, 'tt,128 tick,mid', '2026-12-03', -2, 'kiu', 600, 800),
  (19, 'http://localhost:8765/movies/mi19.mp4', 'Retake guide', 'How to retake Mirage.', 0, 3.0, 'ct,64 tick,b site', '2026-12-04', -1, 'kiu', 700, 150);
