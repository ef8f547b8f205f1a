package ca.cyrovio.bluejay.session;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents an element's description as a set of words and their
 * number of occurances, together with its primary id and rank.
 * Stop words are not counted in the table.
 *
 */
 public class Entry implements Serializable
 {   
 	// The primary id of the element
 	private String ID;
 	// The rank of the element.
 	private int ranking;
	//Hash table containing word and its number of occurances
	private Hashtable<String, Integer> wordsAndOccurances;
    // To hold the total number of terms in the document.(for tf in tfidf)
	// parsed on every document.
	private int totalTerms = 0;
	// Represent the words in the words that occur in the english language like is,of,the, it and so on.
	private static Vector<String> stopWords;
	
	/**
	 * rank is stored as given; CosineSimEngine passes -1.
	 */
	public Entry(DTDElementInstance element, int rank)
	{
	  	// Initialize the ranking
		ranking = rank;
		// Load the stop words once
		if (this.stopWords == null){
			// stopWords is static, so the file is read once and shared by all entries.
			fillStopWords();
		}	
		wordsAndOccurances  = new Hashtable<String, Integer>();
		// Get the painter of the element
		 AbstractLinearPainter painter = element.getPainter();
		// Without a painter the table stays empty, totalTerms stays 0 and ID stays null.
		if (painter!= null){
	    	  String s = null;
		  // Get the content of the painter
	  	  final String str = painter.getDescription(element);
		  if (TfIdfEngine.DEBUG){
			System.err.println("Description = " + str);
		  }
		  // Parse each word in the description to compute its tf-idf.
		  final StringTokenizer tokenizer = new StringTokenizer(str);
		  // StringTokenizer splits on whitespace only, so "gene," and "gene" count as different
		  // words.
		  while (tokenizer.hasMoreTokens ()) {
		    s = tokenizer.nextToken();
		    // To determine the case sensitivity of the tf-idf.
		    s =  s.toLowerCase();
		    // if the token already exists,
		    if (wordsAndOccurances.containsKey(s)){
				// Get the older value.
				Integer oldValue = wordsAndOccurances.get(s);
				// Increment it.
				Integer newValue = new Integer(oldValue.intValue() + 1);
				// Place it
				wordsAndOccurances.remove(s);
				// add skips stop words, so they never enter the table but still count in
				// totalTerms.
				add(s, newValue);
		    }
		    // Otherwise, put the word with a 1 as its value.
		    else{	
				add(s, new Integer(1));		
		    }	
		    // Count the word in the total count.
		    totalTerms++;
		  }
		
		  // Check whether there are related terms. Parce them as well.
   		 String[] ids = painter.getIDs(element);
		 // If yes.
		 for(int i = 0; ids != null && i < ids.length; i++) { 
		    // IDs add to the same counts and to totalTerms, just like description words.
		    s = ids[i];
		    // To determine the case sensitivity of the tf-idf.
		    s =  s.toLowerCase();
			// if the token already exists, modify the old word.
		    if (wordsAndOccurances.containsKey(s)){		
				// Get the older value.
				Integer oldValue = wordsAndOccurances.get(s);
				add(s, new Integer(oldValue.intValue() + 1));
		    }
		    // Otherwise, put the word with a 1 as its value.
		    else{
				add(s, new Integer(1));
		    }
		    if (TfIdfEngine.DEBUG) System.err.println("ID" + i + " = " + s);
		    // Count the word in the total count.
		    totalTerms++;
		  }
		
		  ID = painter.getPrimaryID(element);
	  	}
		  if (TfIdfEngine.DEBUG){printWordsAndOccurances();}
	}
	
	/**
	 * This private function is to ensure that the all the entries don't have 
	 * any none descriptive words like 'the', 'is', 'by', (in, or) and others.
	 * @param s String word, which is the key to the hashtable.
	 * @param i Integer, which is the number of occurances of this word.
	 */
	private void add(String s, Integer i)
	{
		// Exact match against the lines of stop_words.txt. Those lines must be lowercase to match
		// the lowercased tokens.
		if(!stopWords.contains(s))
		{
			wordsAndOccurances.put(s, i);
		}
	}
	
	/*
	* Prints the words and their occurances to check which words match.
	*/
	public void printWordsAndOccurances(){
		System.err.println("HASHTABLE:");
		if ( wordsAndOccurances != null){
			Enumeration keys = wordsAndOccurances.keys();
			while (keys.hasMoreElements()){
				String key = (String) keys.nextElement();
				Integer i = wordsAndOccurances.get(key);
				System.err.println(key + " \t: " + i);
			}	
		}
	}
	
    /**
     * This function is to get the number of occurances of a 
     * word.
     * @param word the word you want to find the occurances of.
     * @return the occurances of the word
     */
    public int getOccurances(String word){
    	// Lowercases the lookup so callers may pass any case.
    	Integer occ = wordsAndOccurances.get(word.toLowerCase());
    	if (occ != null)
			return occ.intValue();
     	else return 0;
    }

    /**
     * This functions checks is the word occures in the document.
     * @param word the word we want to check if it exsit
     * @return true if it exsits, false otherwise.
     */
    public boolean occursWord(String word){
	  Integer occ = wordsAndOccurances.get(word.toLowerCase());
		if (occ == null)
			return false;
    	else return true;
    }
	
    /**
     * This function computs the tf value of the word.
     * @param word the word we want to get its tf value.
     * @return the tf value.
     */
	public double getTf( String word ){
		double tf = 0;
		/* Divide the occurances of the word by the total terms in the document */
		if ( occursWord(word) ){
			// occursWord being true implies totalTerms > 0, so this never divides by zero.
			// Example: "the gene gene" with "the" a stop word gives tf("gene") = 2/3 ≈ 0.667.
			tf = getOccurances(word) / (double)getTotalTerms();
		}
		/* Return */
		return tf;
	}

	public String getID ()
	{
		return this.ID;
	}
	
	/**
	 * Sets the rank from the query
	 * @param rank the rank to set to.
	 */
	public void setRank(int rank){
		this.ranking = rank;
	}
	/**Returns the rank of the element.
	 * @return rank of the element.
	 */
	public int getRank(){
		return ranking;
	}
	   
   	// Get the hash table containing values and words of keywords.
  	public Hashtable getWordsAndOccurances()
  	{
  		return wordsAndOccurances;
  	}
  
	// Return the totalTerms in the class.
	public int getTotalTerms()
	{
		return totalTerms;
	}

	public void fillStopWords(){
		stopWords  = new Vector<String>();
		// Read the stop words, one per line, from the resource file
		BufferedReader buffer = null;
		try
		{
   		 // The file is found on the classpath and read one stop word per line, compared verbatim.
   		 buffer = new BufferedReader(new 
                 InputStreamReader(this.getClass().getClassLoader().getResource("docs/stop_words.txt").openStream()));
				String str = buffer.readLine();
				while (str != null)
				{
					this.stopWords.add(str);
					str = buffer.readLine();
				}
			
		} catch(IOException io){
			System.err.println("I/O Exception in ca.cyrovio.bluejay.session.Entry.fillStopWords");
		}
		return;
	}
	
}
