package com.SyleNex.database;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.ActivitySession;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.AppWordList;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.database.entity.AudioTest;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.Bookmark;
import com.SyleNex.database.entity.BookmarkFolder;
import com.SyleNex.database.entity.BrandedGamesDB;
import com.SyleNex.database.entity.CAFunnelEvents;
import com.SyleNex.database.entity.CAUserProperties;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.ChatStudent;
import com.SyleNex.database.entity.ChatTeacher;
import com.SyleNex.database.entity.ChatTeacherTopicsDB;
import com.SyleNex.database.entity.ChatheadData;
import com.SyleNex.database.entity.ChooseWordOfTheDayGameDB;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.database.entity.ConversationPreview;
import com.SyleNex.database.entity.ConversationRecording;
import com.SyleNex.database.entity.CourseVersion;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.DescriptionGameDB;
import com.SyleNex.database.entity.DescriptionGameQuestionDB;
import com.SyleNex.database.entity.Dubbing;
import com.SyleNex.database.entity.DubbingPreview;
import com.SyleNex.database.entity.EnglishTest;
import com.SyleNex.database.entity.ForumLogDB;
import com.SyleNex.database.entity.Friends;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelloEnglishActivityInfo;
import com.SyleNex.database.entity.HelloEnglishBadge;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.LessonProgressInformation;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.database.entity.MockInterview;
import com.SyleNex.database.entity.NotificationInfoSession;
import com.SyleNex.database.entity.OldLessonCompletionHistory;
import com.SyleNex.database.entity.PayWithCash;
import com.SyleNex.database.entity.Payment;
import com.SyleNex.database.entity.PaymentHistory;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.ProFunnel;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.Session;
import com.SyleNex.database.entity.SlidePerformanceLog;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.StudentTopicsDB;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.TestResponse;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.database.entity.WordDeck;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.database.entity.WordofthedayGameDB;
import com.SyleNex.settings.defaults.Defaults;

/**
 * Upgrades the app's SQLite database in two independent stages. First each entity class upgrades
 * its own tables. Then a chain keyed on oldVersion adds columns to TableVideoNew,
 * TableArticleReading and TableNewsArticleReading. Every Throwable from either stage is caught
 * here, so onUpgrade itself never throws.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * Static, so one value is shared by every DatabaseHandler instance.
     */
    public static boolean isUpgrading = false;
    public Context context;
    public Defaults defaults;

    /**
     * SQLiteOpenHelper calls this only when the stored version is lower than the requested one, so
     * oldVersion is at least 1 and below newVersion. The helper runs it inside one transaction
     * and, once it returns normally, commits the work and stores newVersion. Both stages below
     * catch every Throwable, so that commit also happens after a failed statement. Statements
     * before the failure stay applied, and the ones after it are not run. They are not tried again
     * on a later open, because the stored version has already moved on.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every entity gets the same pair of versions and picks its own steps from them. The calls
        // share one try and run in the order written, so a throw from any of them skips every
        // entity upgrade listed after it.
        try {
            // Upgrade SangriaContent entity
            SangriaContent.onUpgrade(database, oldVersion, newVersion);

            // upgrade taco entity
            TacoContent.onUpgrade(database, oldVersion, newVersion);

            // upgrade package & lesson entity
            LessonPackage.onUpgrade(database, oldVersion, newVersion);
            Lesson.onUpgrade(database, oldVersion, newVersion);
            Testout.onUpgrade(database, oldVersion, newVersion);

            LevelTask.onUpgrade(database, oldVersion, newVersion);

            ChatPremium.onUpgrade(database, oldVersion, newVersion);

            //Snippet Entity
            Snippet.onUpgrade(database, oldVersion, newVersion);

            //Interview Entity
            MockInterview.onUpgrade(database, oldVersion, newVersion);

            VideoQuestion.onUpgrade(database, oldVersion, newVersion);

            //FunnelActivity
            CAFunnelEvents.onUpgrade(database, oldVersion, newVersion);

            //Record Feedback
            RecordFeedback.onUpgrade(database, oldVersion, newVersion);

            //Resume
            Resume.onUpgrade(database, oldVersion, newVersion);

            //User CA properties
            CAUserProperties.onUpgrade(database, oldVersion, newVersion);

            Session.onUpgrade(database, oldVersion, newVersion);

            Audios.onUpgrade(database, oldVersion, newVersion);
            AudioQuestion.onUpgrade(database, oldVersion, newVersion);
            TestResponse.onUpgrade(database, oldVersion, newVersion);
            EnglishTest.onUpgrade(database, oldVersion, newVersion);
            Payment.onUpgrade(database, oldVersion, newVersion);
            ConversationRecording.onUpgrade(database, oldVersion, newVersion);
            PremiumCourse.onUpgrade(database, oldVersion, newVersion);
            CourseVersion.onUpgrade(database, oldVersion, newVersion);
            Friends.onUpgrade(database, oldVersion, newVersion);
            CustomConversationDB.onUpgrade(database, oldVersion, newVersion);
            AudioTest.onUpgrade(database, oldVersion, newVersion);
            OldLessonCompletionHistory.onUpgrade(database, oldVersion, newVersion);
            LessonProgressInformation.onUpgrade(database, oldVersion, newVersion);
            ResumeService.onUpgrade(database, oldVersion, newVersion);

            PaymentHistory.onUpgrade(database, oldVersion, newVersion);
            DescriptionGameDB.onUpgrade(database, oldVersion, newVersion);
            DescriptionGameQuestionDB.onUpgrade(database, oldVersion, newVersion);
            PayWithCash.onUpgrade(database, oldVersion, newVersion);
            ChatTeacher.onUpgrade(database, oldVersion, newVersion);
            TeacherSessionInfo.onUpgrade(database, oldVersion, newVersion);
            ChatTeacherTopicsDB.onUpgrade(database, oldVersion, newVersion);
            SpeakingGame.onUpgrade(database, oldVersion, newVersion);
            PremiumListTable.onUpgrade(database, oldVersion, newVersion);
            SlidePerformanceLog.onUpgrade(database, oldVersion, newVersion);
            Conversation.onUpgrade(database, oldVersion, newVersion);
            Bookmark.onUpgrade(database, oldVersion, newVersion);
            WordofthedayGameDB.onUpgrade(database, oldVersion, newVersion);
            ChooseWordOfTheDayGameDB.onUpgrade(database, oldVersion, newVersion);
            BookmarkFolder.onUpgrade(database, oldVersion, newVersion);
            FriendsFollowers.onUpgrade(database, oldVersion, newVersion);
            ForumLogDB.onUpgrade(database, oldVersion, newVersion);
            BrandedGamesDB.onUpgrade(database, oldVersion, newVersion);
            AppWordList.onUpgrade(database, oldVersion, newVersion);
            HelplineData.onUpgrade(database, oldVersion, newVersion);
            HelplineCategory.onUpgrade(database, oldVersion, newVersion);
            ConversationPreview.onUpgrade(database, oldVersion, newVersion);
            DubbingPreview.onUpgrade(database, oldVersion, newVersion);
            Dubbing.onUpgrade(database, oldVersion, newVersion);
            TeacherListDB.onUpgrade(database, oldVersion, newVersion);
            ChatStudent.onUpgrade(database, oldVersion, newVersion);
            StudentSessionInfo.onUpgrade(database, oldVersion, newVersion);
            StudentTopicsDB.onUpgrade(database, oldVersion, newVersion);
            WordDeck.onUpgrade(database, oldVersion, newVersion);
            WordDetails.onUpgrade(database, oldVersion, newVersion);
            ChatBotDB.onUpgrade(database, oldVersion, newVersion);
            ProFunnel.onUpgrade(database, oldVersion, newVersion);
            ChatheadData.onUpgrade(database, oldVersion, newVersion);
            LiveCoursesDB.onUpgrade(database, oldVersion, newVersion);
            TranslationDB.onUpgrade(database, oldVersion, newVersion);
            UserKeysDB.onUpgrade(database, oldVersion, newVersion);

            HelloEnglishActivityInfo.onUpgrade(database, oldVersion, newVersion);
            HelloEnglishBadge.onUpgrade(database, oldVersion, newVersion);
            HelloEnglishWebinars.onUpgrade(database, oldVersion, newVersion);

            AllCourses.onUpgrade(database, oldVersion, newVersion);

            ActivitySession.onUpgrade(database, oldVersion, newVersion);
        } catch (Throwable e) {
            // The error is printed only when CAUtility.isDebugModeOn is set; otherwise nothing
            // records it. Execution then goes on to the column chain below, which runs whether or
            // not every entity upgrade finished.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // This stage is a separate try, so a failure in the entity upgrades above does not stop
        // it.
        try {
            // Only oldVersion picks the branch here; newVersion is not read in this stage. The
            // bounds are inclusive and tested top to bottom, and each of the first four branches
            // ends in return, so exactly one of them handles any oldVersion below 103. Versions 29
            // to 55 get all ten columns of this list. Each later range gets a shorter tail of the
            // same list. Example: a database at version 60 runs the seven statements of the next
            // branch, and one at version 75 runs the six of the branch after it.
            if (oldVersion >= 29 && oldVersion <= 55) {
                // ALTER TABLE ... ADD COLUMN throws when the table is missing or already has the
                // column. The throw goes to the outer catch, so every column listed after the
                // failing one stays unadded for this database.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_should_track TEXT DEFAULT ''");
                // SQLite fills an added column from its DEFAULT for rows already in the table.
                // Every text column added with DEFAULT '' therefore holds an empty string rather
                // than NULL in existing rows.
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_show_ads TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                // Existing TableVideoNew rows read 'portrait' in this column.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                // Existing rows take '#000000' the same way.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                // Existing rows read 0 here and in video_question_org.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                // This return ends onUpgrade, so nothing after the chain runs for these versions.
                // A step that every old version needs must be written into each returning branch
                // or placed before the chain.
                return;
            } else if (oldVersion >= 57 && oldVersion <= 71) {
                // Version 56 lies outside both this range and the one above, and is handled by the
                // oldVersion < 103 branch. Versions 57 to 71 skip the three *_should_track columns
                // and start at video_show_ads.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_show_ads TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else if (oldVersion >= 72 && oldVersion <= 80) {
                // Versions 72 to 80 also skip video_show_ads and start at article_ad_data.
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else if (oldVersion < 103) {
                // This branch takes oldVersion below 29, 56, and 81 to 102. All of them get only
                // video_orientation, video_bgcolor, video_org and video_question_org.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_orientation TEXT DEFAULT 'portrait'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_bgcolor TEXT DEFAULT '#000000'");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else if(oldVersion < 104) {
                // Only oldVersion 103 gets to this test, since every lower version has returned
                // above and 104 or more fails it. Unlike the branches above, it does not return,
                // so control goes on to the checks that follow.
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
            }
            // Compared with the 29-to-55 list, this block leaves out video_should_track,
            // video_orientation and video_bgcolor.
            if (oldVersion == 56){
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_show_ads TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_org INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE TableVideoNew ADD COLUMN video_question_org INTEGER DEFAULT 0");
                return;
            } else {
                // Each case ends in break, so a case runs only its own statements and never falls
                // into the next. Statements shared by several versions are written out again in
                // every case that uses them. Almost every statement is either a CREATE TABLE
                // without IF NOT EXISTS or an ALTER TABLE ADD COLUMN. Both throw when their target
                // already exists, and that throw ends the whole case through the outer catch.
                switch (oldVersion) {
                    case 1:
                        // id INTEGER PRIMARY KEY makes id the rowid, so an insert that leaves it
                        // out gets the next free id. When an insert omits createdAt, SQLite fills
                        // it with CURRENT_TIMESTAMP, a UTC text such as 'YYYY-MM-DD HH:MM:SS'.
                        // TIMESTAMP contains none of the type names SQLite's affinity rules look
                        // for, so the column gets NUMERIC affinity and that text is kept as text.
                        database.execSQL("CREATE TABLE CONVERSATIONS(id INTEGER PRIMARY KEY,convID TEXT,userName TEXT,userId TEXT,msgId TEXT,topic_id TEXT,topicMsgId TEXT,repliedToMsgId TEXT NOT NULL DEFAULT '0',via INTEGER NOT NULL DEFAULT 0,createdAt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,sentOrRcvd INTEGER)");
                        // LONG is not a SQLite type either and also yields NUMERIC affinity. A
                        // whole number written to createdAt, such as a Java long, is still stored
                        // as an integer.
                        database.execSQL("CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY,userId TEXT,earnedVia TEXT,challengeNumber INTEGER,stringIdentifier TEXT,coinsCount INTEGER,createdAt LONG DEFAULT 0,syncStatus TEXT,nativeLangId INTEGER,learningLangId INTEGER)");
                        // These entity onCreate calls run between the raw statements, so a throw
                        // from any of them also ends the case at that point.
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        // Existing UserWord rows take 'LESSON_WORDS' in the new category column.
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        // There is no key here, so the same word can be stored more than once,
                        // even for the same dict_language.
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        // video_id is a TEXT key, not a rowid alias. The explicit NOT NULL matters
                        // because SQLite otherwise accepts NULL in a primary key that is not
                        // INTEGER PRIMARY KEY.
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        // video_id has no REFERENCES clause, so SQLite does not tie these
                        // questions to a row in TableVideoNew. Deleting a video leaves its
                        // questions in place.
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // userCoins is the key, so only one row can exist per coin count. A second
                        // row with the same count conflicts unless the insert resolves the
                        // conflict.
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        // Only one row can exist per attendenceDate.
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        // Only one row can exist per question_or_answer_id; a repeated id
                        // conflicts.
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // There is no key, so inserting the same leaderboard entry twice adds two
                        // rows.
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        // The key is the pair (thematicNotificationId, notificationLanguage), so
                        // the same id may appear once per language. Both parts must be non-null.
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 2:
                        // DROP TABLE IF EXISTS discards every stored CONVERSATIONS row before the
                        // table is built again. IF EXISTS keeps the drop from throwing when the
                        // table is absent.
                        database.execSQL("DROP TABLE IF EXISTS CONVERSATIONS");
                        database.execSQL("CREATE TABLE CONVERSATIONS(id INTEGER PRIMARY KEY,convID TEXT,userName TEXT,userId TEXT,msgId TEXT,topic_id TEXT,topicMsgId TEXT,repliedToMsgId TEXT NOT NULL DEFAULT '0',via INTEGER NOT NULL DEFAULT 0,createdAt TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,sentOrRcvd INTEGER)");
                        database.execSQL("CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY,userId TEXT,earnedVia TEXT,challengeNumber INTEGER,stringIdentifier TEXT,coinsCount INTEGER,createdAt LONG DEFAULT 0,syncStatus TEXT,nativeLangId INTEGER,learningLangId INTEGER)");
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 3:
                        // This case matches case 2 except that CONVERSATIONS is left untouched.
                        database.execSQL("CREATE TABLE USER_EARNINGS(id INTEGER PRIMARY KEY,userId TEXT,earnedVia TEXT,challengeNumber INTEGER,stringIdentifier TEXT,coinsCount INTEGER,createdAt LONG DEFAULT 0,syncStatus TEXT,nativeLangId INTEGER,learningLangId INTEGER)");
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 4:
                        // migrateUserEarnings stands where cases 1 to 3 create USER_EARNINGS
                        // outright; the statements after it match case 3.
                        migrateUserEarnings(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    case 5:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN stringIdentifier TEXT DEFAULT \"NOT SET\"");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN createdAt LONG DEFAULT 0");
                        // Existing USER_EARNINGS rows read 6 in nativeLangId and, from the next
                        // line, 5 in learningLangId. createdAt reads 0.
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        // resetUserEarningLanguages is called only after both language columns
                        // have been added, so they are present when it runs.
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same statements as case 5.
                    case 6:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN stringIdentifier TEXT DEFAULT \"NOT SET\"");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN createdAt LONG DEFAULT 0");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Starts at createdAt; stringIdentifier is not added here.
                    case 7:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN createdAt LONG DEFAULT 0");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Adds only the two language columns before resetUserEarningLanguages.
                    case 8:
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN nativeLangId INTEGER DEFAULT 6");
                        database.execSQL("ALTER TABLE USER_EARNINGS ADD COLUMN learningLangId INTEGER DEFAULT 5");
                        resetUserEarningLanguages(database);
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // No USER_EARNINGS change; starts at the three entity onCreate calls.
                    case 9:
                        AppEvent.onCreate(database);
                        Session.onCreate(database);
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // NotificationInfoSession.onCreate is the only entity call left in this case.
                    case 10:
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("ALTER TABLE UserWord ADD COLUMN category TEXT DEFAULT 'LESSON_WORDS'");
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same as case 10 without the UserWord category column.
                    case 11:
                        NotificationInfoSession.onCreate(database);
                        database.execSQL("CREATE TABLE TableDictionaryWords(dict_word TEXT,dict_meaning TEXT,dict_is_userword INTEGER,dict_language TEXT,dict_json TEXT)");
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // TableDictionaryWords is not created in this case. The two ALTERs on it throw
                    // if the table is absent or already has dict_meaning.
                    case 12:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");

                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        // Existing dictionary rows read 0 in dict_is_userword.
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same statements as case 12, in the same order.
                    case 13:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");

                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");

                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");

                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Same statements as case 12, in the same order.
                    case 14:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");

                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");

                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");

                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;
                    // Differs from case 14 only in leaving out TableForumDetails and placing the
                    // offline-notification CREATE between the two dictionary ALTERs.
                    case 15:
                        database.execSQL("CREATE TABLE TableArticleReading(article_id INTEGER PRIMARY KEY,aricle_tittle TEXT,article_category TEXT,article_content TEXT,article_language TEXT,article_date TEXT,article_small_image TEXT,article_big_image TEXT,article_coins TEXT,article_source TEXT,broadcastId TEXT,viewStatus INTEGER,article_status INTEGER,article_wordCount INTEGER,article_link TEXT,article_link_text TEXT,article_phone_number TEXT,article_phone_number_text TEXT,article_is_notification INTEGER,article_is_schedule INTEGER,article_should_track TEXT,article_image_link TEXT,article_ad_data TEXT,article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableArticleQuestion(question_id INTEGER PRIMARY KEY,article_id TEXT,aricle_question_text TEXT,article_question_option1 TEXT,article_question_option2 TEXT,article_question_answer TEXT,article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableRankStaircase(userRank INTEGER ,userCoins INTEGER PRIMARY KEY)");
                        database.execSQL("CREATE TABLE TableUserAttendence(attendenceDate TEXT PRIMARY KEY NOT NULL,userEmail TEXT,dayRank INTEGER)");

                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");

                        database.execSQL("CREATE TABLE TableOfflineNotification(notificationId INTEGER PRIMARY KEY,notificationWodData TEXT,notificationWodExampleData TEXT,notificationDate TEXT,isShowWod INTEGER,notificationLanguage TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");

                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");

                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        break;

                    // From this case on, TableArticleReading is not created but extended with
                    // ALTER statements, so the table must already exist. A missing table makes the
                    // first ALTER on it throw and ends the case.
                    case 16:
                        database.execSQL("CREATE TABLE TableForumDetails(question_or_answer_id TEXT PRIMARY KEY NOT NULL,is_upvoted INTEGER,is_downvoted INTEGER,is_question_or_answer TEXT)");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_meaning TEXT DEFAULT \"\"");
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        // DEFAULT NULL leaves existing rows with NULL, the same as declaring no
                        // default.
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;

                    case 17:
                        // rebuild the dictionary table when its meaning column is missing
                        try {
                            // rawQuery compiles its statement at once, so a TableDictionaryWords
                            // without dict_meaning makes this line throw SQLiteException. The
                            // catch only handles SQLiteException; any other throw from the probe
                            // goes to the outer catch and ends the case.
                            database.rawQuery("select dict_meaning from TableDictionaryWords limit 1", null);
                        } catch (SQLiteException exception) {
                            createTables(database);
                        }

                        // This runs whether or not the probe threw, and it throws in turn if
                        // dict_is_userword is already present.
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;

                    // Same as case 17 without the dictionary probe.
                    case 18:
                        database.execSQL("ALTER TABLE TableDictionaryWords ADD COLUMN dict_is_userword INTEGER DEFAULT 0");
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;

                    // Same as case 18 without the dict_is_userword ALTER.
                    case 19:
                        // Adding the Logic for NewsArticle Reading
                        database.execSQL("CREATE TABLE TableNewsArticleReading(news_article_id INTEGER PRIMARY KEY,news_aricle_tittle TEXT,news_article_category TEXT,news_article_content TEXT,news_article_language TEXT,news_article_date TEXT,news_article_small_image TEXT,news_article_big_image TEXT,news_article_coins TEXT,news_article_source TEXT,news_article_new_words TEXT,news_article_is_schedule INTEGER,news_article_status INTEGER,news_article_link TEXT,news_article_link_text TEXT,news_article_broadcast_id TEXT,news_article_is_notification INTEGER,news_article_is_view INTEGER,news_article_wordCount INTEGER,news_article_should_track TEXT,news_article_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableNewsArticleQuestion(news_question_id INTEGER PRIMARY KEY,news_article_id TEXT,news_aricle_question_text TEXT,news_article_question_option1 TEXT,news_article_question_option2 TEXT,news_article_question_answer TEXT,news_article_question_status INTEGER)");
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Case 19 minus the two news CREATEs, with news_article_should_track added to
                    // the existing news table instead.
                    case 20:
                        // Added the logic for the Read article
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN viewStatus INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN broadcastId TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_notification INTEGER DEFAULT 0");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_is_schedule INTEGER DEFAULT 0");
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        // Cases 16 to 19 create TableNewsArticleReading with this column included.
                        // From case 20 on, the column is added to a table that must already exist.
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Starts at the link and phone columns; viewStatus, broadcastId and the two
                    // article flags are not added here.
                    case 21:
                        //Adding the Logic for the website link  and mobile number
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_link_text TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number TEXT DEFAULT NULL");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_phone_number_text TEXT DEFAULT NULL");
                        database.execSQL("CREATE TABLE TableB2BLeaderBoard(b2bUserRank INTEGER ,b2bUserName TEXT ,b2bUserAvatarName TEXT ,b2bUserCoins INTEGER)");
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");
                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Only the thematic table, the two video tables and the four tracking, ad and
                    // image columns remain.
                    case 22:
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Same statements as case 22.
                    case 23:
                        // Upgrading the Thematic Notification
                        database.execSQL("CREATE TABLE TablethematicOfflineNotification(thematicNotificationId TEXT NOT NULL,thematicNotificationWodData TEXT,thematicNotificationPriority INTEGER,notificationPriority INTEGER,notificationImageName TEXT,notificationStatus INTEGER,notificationLanguage TEXT NOT NULL,PRIMARY KEY(thematicNotificationId,notificationLanguage))");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // TablethematicOfflineNotification is extended here instead of created, so it
                    // must already exist.
                    case 24:
                        // image name and status columns of the thematic notifications
                        database.execSQL("ALTER TABLE TablethematicOfflineNotification ADD COLUMN notificationImageName TEXT DEFAULT 'null'");
                        // Existing thematic rows read 0 in notificationStatus.
                        database.execSQL("ALTER TABLE TablethematicOfflineNotification ADD COLUMN notificationStatus INTEGER DEFAULT 0");
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    // Only the two video tables and the four tracking, ad and image columns; cases
                    // 26 to 28 repeat this list unchanged.
                    case 25:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    case 26:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    case 27:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                    case 28:
                        // video news
                        database.execSQL("CREATE TABLE TableVideoNew(video_id TEXT PRIMARY KEY NOT NULL,video_tittle TEXT,video_category TEXT,video_content TEXT DEFAULT NULL,video_language TEXT,video_date TEXT,video_image TEXT,video_path TEXT,video_word_count TEXT,video_question_count TEXT,video_coins TEXT,video_isYoutubelink TEXT,video_source TEXT,video_status INTEGER,video_should_track TEXT,video_show_ads TEXT,video_orientation TEXT,video_bgcolor TEXT,video_org INTEGER,video_difficulty TEXT)");
                        database.execSQL("CREATE TABLE TableVideoQuestionNew(question_id INTEGER PRIMARY KEY,video_id TEXT,video_question_text TEXT,video_question_option1 TEXT,video_question_option2 TEXT,video_question_answer TEXT,video_question_showTime TEXT,video_question_org INTEGER,video_question_status INTEGER)");

                        // tracking, ad data and image link columns
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableNewsArticleReading ADD COLUMN news_article_should_track TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_ad_data TEXT DEFAULT ''");
                        database.execSQL("ALTER TABLE TableArticleReading ADD COLUMN article_image_link TEXT DEFAULT ''");
                        break;
                }
            }

        } catch (Throwable e) {
            // Same handling as the first stage: printed only in debug mode, otherwise dropped. The
            // method then returns normally, which lets the helper commit and store newVersion.
            if(CAUtility.isDebugModeOn)
            {
                CAUtility.printStackTrace(e);
            }
        }
    }

}
