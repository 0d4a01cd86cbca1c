/*
 * Wraps a PocketSphinx Decoder to score spoken audio against expected text. The constructor loads
 * the model on a background thread and reports the outcome through OnModelInitializedListener, and
 * decoder stays null until loading finishes. A caller builds a JSGF grammar with generateGrammar,
 * then passes its string and a raw audio file to recognize. recognize returns a Sentence of Word
 * results, scored from each segment's acoustic score and the refSlope/refIntercept calibration
 * read during loading. destroy releases the native decoder.
 */
package com.SyleNex.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.practice.speaknlearn.ExtractPocketSphinx;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Segment;
import edu.cmu.pocketsphinx.SegmentList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

public class PSSpeechRecognizer {

    public OnModelInitializedListener modelListener = null;
	public Config config = null;
	public Decoder decoder = null;
	public String modelDirectory = null;
	/**
	 * Makes only the first recognizeRaw call decode its audio twice.
	 */
	public boolean firstRun = true;
	
	/**
	 * Calibration for the per-word latency estimate in recognize; loadModel overwrites these when
	 * the model properties carry ref_slope or ref_intercept.
	 */
	public double refSlope = -82;
	public double refIntercept = -98;
	public Context context;
	public int lessonId;
	public File dictFile;

	public PSSpeechRecognizer(Context context, int lessonId, File dictFile, OnModelInitializedListener listener) {

		this.context = context;
		this.lessonId = lessonId;
		this.dictFile = dictFile;
		this.modelListener = listener;
		this.context = context;
		// onPostExecute hands the listener the caught exception, or null on success. With a null
		// context nothing is loaded, yet the listener still receives null.
		new AsyncTask<Void, Void, Exception>() {
			@Override
			public Exception doInBackground(Void... params) {
				if (context == null) {
					return null;
				}
				try {
					loadModel();
				} catch (Exception e) {
					return e;
				}
				return null;
			}

			@Override
			public void onPostExecute(Exception result) {
				if (modelListener != null) {
					modelListener.onModelInitialized(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public interface OnModelInitializedListener {
		void onModelInitialized(Exception e);
	}

	/**
	 * Removes children before their directory; listFiles returns null for a plain file, which ends
	 * the recursion.
	 */
	public final void deleteRecursively(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				deleteRecursively(f);
		file.delete();
	}

	/**
	 * Must finish before generateGrammar or recognize run. On a repeat call the existing decoder
	 * is reinitialised with the new config rather than replaced.
	 */
	public final void loadModel() throws Exception {
		System.loadLibrary("pocketsphinx_jni");
		// Lesson 0 uses the bundled model. Other lessons switch to their own directory only if it
		// exists; otherwise modelDirectory keeps its previous value, or the bundled one if unset.
		if(lessonId == 0) {
			modelDirectory = context.getFilesDir() + "/PocketSphinx/unzipped";
		} else {
			String modelDirectory = context.getFilesDir() + "/Downloadable Lessons/" + lessonId + "/PocketSphinx/unzipped";
			if(new File(modelDirectory).exists()) {
				this.modelDirectory = modelDirectory;
			} else if (this.modelDirectory == null) {
				this.modelDirectory = context.getFilesDir() + "/PocketSphinx/unzipped";
			}
		}

		String hmmDir = modelDirectory + "/" + ExtractPocketSphinx.DEFAULT_ACOUSTIC_MODEL;
		String dictFilePath = modelDirectory + "/" + ExtractPocketSphinx.DEFAULT_DICTIONARY;
		if(dictFile != null) {
			dictFilePath = dictFile.getAbsolutePath();
		}
		// Only the bundled model is re-extracted. This happens when the acoustic model's mdef file
		// or the dictionary is missing, or the unzip flag is unset, and the old directory is
		// deleted before extraction.
		if(lessonId == 0) {
			if (!new File(hmmDir + "/mdef").exists() || !new File(dictFilePath).exists() || !Preferences.get(context, "HAS_UNZIPPED_POCKETSPHINX", false)) {
				if (new File(modelDirectory).exists()) {
					deleteRecursively(new File(modelDirectory));
				}
				ExtractPocketSphinx.extractPocketSphinx(context);
			}
		}
		// Fallback properties, used when properties.json cannot be read; that read failure is
		// ignored.
		String modelPropertiesJson = "{\"name\":\"Hindi_M_1\",\"encrypted\":true,\"ref_slope\":-82,\"ref_intercept\":-98}";
		try {
			modelPropertiesJson = CAUtility.readFile(context, modelDirectory + "/" + ExtractPocketSphinx.DEFAULT_ACOUSTIC_MODEL + "/properties.json");
		}catch (Exception e){

		}
		// Use the online properties only when they describe the same model
		try {
			// Stored online properties replace the local ones only when both parse and carry the
			// same name. Any parse error keeps the local JSON.
			String onlinePropertiesJson = Preferences.get(context, "POCKETSPHINX_MODEL_PROPERTIES_ONLINE", modelPropertiesJson).trim();
			if (new JSONObject(onlinePropertiesJson).getString("name").equals(new JSONObject(modelPropertiesJson).getString("name"))) {
				modelPropertiesJson = onlinePropertiesJson;
			}
		}catch (Exception e){

		}
		JSONObject modelPropertiesObject = new JSONObject(modelPropertiesJson);
		// A missing key keeps its default: encrypted stays true, and refSlope and refIntercept
		// keep their current values.
		Boolean encrypted = true;
		if(modelPropertiesObject.has("encrypted")){
			encrypted = modelPropertiesObject.getBoolean("encrypted");
		}

		if(modelPropertiesObject.has("ref_slope")){
			refSlope = modelPropertiesObject.getDouble("ref_slope");
		}

		if(modelPropertiesObject.has("ref_intercept")){
			refIntercept = modelPropertiesObject.getDouble("ref_intercept");
		}

		config = Decoder.defaultConfig();
		config.setString("-hmm", hmmDir);
		config.setString("-dict", dictFilePath);
		config.setFloat("-kws_threshold", 0);
		config.setBoolean("-allphone_ci", true);
		config.setFloat("-samprate", (double) 16000.0f);
		config.setBoolean("-encrypted", encrypted);
		if(decoder != null)
			decoder.reinit(config);
		else
			decoder = new Decoder(config);
	}
	
	public void destroy() {
		if(decoder != null)
			decoder.delete();
		decoder = null;
	}
	
	/**
	 * Input is trimmed, upper-cased, stripped of underscores and split on runs of spaces. A token
	 * wrapped in <IGNORE>…</IGNORE> becomes <NULL>. Other tokens keep only word characters,
	 * whitespace, hyphens and apostrophes, and a token missing from the dictionary is recorded in
	 * wordsNotFound and replaced by <NULL>. Example: "good_ morning" gives "[GOOD] [MORNING]",
	 * where JSGF brackets make each word optional, or "GOOD MORNING" with joinGrammar.
	 */
	public Grammar generateGrammar(String _grammar, boolean joinGrammar) {
		_grammar = _grammar.trim().toUpperCase(Locale.US).replaceAll("_", "");
		String[] words = _grammar.split(" +");
		String[] wordsModified = new String[words.length];
		HashSet<String> wordsNotFound = new HashSet<String>();
		for (int i = 0; i < words.length; i++) {
			if (words[i].startsWith("<IGNORE>") && words[i].endsWith("</IGNORE>")) {
				wordsModified[i] = "<NULL>";
			} else {
				wordsModified[i] = words[i].replaceAll("[^\\w\\s\\-']", "");
				if (decoder.lookupWord(wordsModified[i]) == null) {
					wordsNotFound.add(wordsModified[i]);
					wordsModified[i] = "<NULL>";
				}
			}
		}
		if (joinGrammar)
			_grammar = TextUtils.join(" ", wordsModified);
		else
			_grammar = "[" + TextUtils.join("] [", wordsModified) + "]";
		
		return new Grammar("#JSGF V1.0;grammar menu;public <item> = " + _grammar
				+ " ;", wordsNotFound);
	}
	
	public Decoder getDecoder() {
		return decoder;
	}
	
	/**
	 * Returns null when the decoder has no hypothesis. (NULL) and <sil> segments are skipped on
	 * request. Sentence.score is the mean of the kept word scores, which is NaN if every segment
	 * is skipped.
	 */
	public Sentence recognize(String grammar, File file,
			boolean ignoreSilence, boolean ignoreNULL) {

		SegmentList segments = recognizeRaw(grammar, file);
		
		if( segments == null)
			return null;

		ArrayList<Word> words = new ArrayList<PSSpeechRecognizer.Word>();
		int segmentsLength = 0;
		double score = 0.0f;
		
		for (Segment segment : segments) {
			
			if (ignoreNULL && "(NULL)".equals(segment.getWord()))
				continue;
			if (ignoreSilence && "<sil>".equals(segment.getWord()))
				continue;
			// Latency grows with the phone count of the word's dictionary pronunciation. The
			// denominator reduces to 1500, so the score is (ascore + 1500 − latency) / 1500,
			// clamped to [0, 1]. Example with the defaults and 3 phones: latency = −98 − 82·3 =
			// −344, so an acoustic score of −1094 gives (−1094 + 1844) / 1500 = 0.5.
			int estimatedLatency = (int) (refIntercept + refSlope * (decoder.lookupWord(segment.getWord()).split(" ").length));
			double wordScore = ((double) segment.getAscore() - (-1500.d + (double)estimatedLatency)) / ((double)estimatedLatency - (-1500.d+ (double)estimatedLatency));
			wordScore = wordScore>1.0? 1.0: wordScore<0.0? 0.0: wordScore;
			score += wordScore;

			String text = segment.getWord();
			// Drops a trailing parenthesised suffix, e.g. READ(2) becomes READ.
			if (text.charAt(text.length() - 1) == ')') {
				int pos = text.lastIndexOf('(');

				if (pos > -1) {
					text = text.substring(0, pos).trim();
				}
			}
			words.add(new Word(segment.getEndFrame()-segment.getStartFrame(), text, wordScore));
			segmentsLength++;
		}
		return new Sentence(score / (double) segmentsLength, words);
	}
	
	/**
	 * Makes the grammar the active "current" search, then feeds the file as little-endian 16-bit
	 * samples in 4096-byte chunks, one utterance per run. An IOException is only printed and the
	 * utterance still ends, so the result reflects whatever was read. Returns the segments from
	 * the last run.
	 */
	public SegmentList recognizeRaw(String grammar, File file) {
		
		// The first recognition decodes the audio twice
		int runs;
		if(firstRun ==true)
		{
			firstRun = false;
			runs = 2;
		} else {
			runs = 1;
		}
		
		decoder.setJsgfString("current", grammar);
		decoder.setSearch("current");
		
		
		for(int i = runs; i > 0; --i)
		{

			decoder.startUtt();
		byte[] b = new byte[4096];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			
			int nbytes;
			while ((nbytes = fis.read(b)) >= 0) {
				System.out.print(".");
				ByteBuffer bb = ByteBuffer.wrap(b, 0, nbytes);
				bb.order(ByteOrder.LITTLE_ENDIAN);
				short[] s = new short[nbytes / 2];
				bb.asShortBuffer().get(s);
				decoder.processRaw(s, nbytes / 2, false, false);
			}
			fis.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e3) {
				}
			}
		}
		decoder.endUtt();
		}
		
		if(decoder.hyp() == null) {
			return null;
		} else {
		SegmentList segments = decoder.seg();
		return segments;
		}
	}
	

	public class Sentence {
		public double score;
		public ArrayList<Word> words;

		public Sentence(double score, ArrayList<Word> words) {
			this.score = score;
			this.words = words;
		}

		public double getScore() {
			return score;
		}

		/**
		 * Joins the words scoring at least threshold with single spaces. A result of two
		 * characters or fewer, such as a lone "A ", becomes an empty string.
		 */
		public String getSentence(double threshold) {
			String sentence = "";
			for (Word word : words) {
				if (word.wordScore >= threshold) {
					sentence += word.text + " ";
				}
			}
			if (sentence.length() > 2)
				sentence = sentence.substring(0, sentence.length() - 1);
			else
				sentence = "";
			return sentence;
		}

		public ArrayList<Word> getWords() {
			return words;
		}
	}

	public class Word {
		public int duration;
		public String text;
		public double wordScore;

		public Word(int duration, String text, double wordScore) {
			this.duration = duration;
			this.text = text;
			this.wordScore = wordScore;
		}

		public int getDuration() {
			return duration;
		}

		public double getScore() {
			return wordScore;
		}

		public String getWord() {
			return text;
		}

	}

	public class Grammar {
		public String grammarString;
		public String[] wordsNotFound;

		/**
		 * The array follows HashSet iteration order, not the order of words in the grammar.
		 */
		public Grammar(String grammarString, HashSet<String> wordsSet) {
			this.grammarString = grammarString;
			this.wordsNotFound = wordsSet.toArray(new String[wordsSet.size()]);
		}

		public String getGrammarString() {
			return grammarString;
		}

		public String[] getWordsNotFound() {
			return wordsNotFound;
		}
	}
}
