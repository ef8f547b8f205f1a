package ca.cyrovio.bluejay.session;

import ca.cyrovio.bluejay.client.DTDElementInstance;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class PersonalizationController {

    // Server location of star buttons' images.
    public static String RAISED = new String("images/starRaised.png");
    public static String LOWERED = new String("images/starLowered.png");

    public static String STAR_0 = new String("images/starRaised0.png");
    public static String STAR_1 = new String("images/starRaised1.png");
    public static String STAR_2 = new String("images/starRaised2.png");
    public static String STAR_3 = new String("images/starRaised3.png");
    public static String STAR_4 = new String("images/starRaised4.png");
    public static String STAR_5 = new String("images/starRaised5.png");

    // The learning module.
    private RocchiosEngine roccEngine;

    private String searchWord = null;

    // Used to keep track of which items were rated by the user along with each rating.
    private Hashtable<String, Integer> ratedItems;

    public PersonalizationController() {
        roccEngine = new RocchiosEngine();
        ratedItems = new Hashtable<String,Integer>();
    }

    public void getTfIdfsForWord(String word, Vector items) {
        TfIdfEngine.getTfIdfsForWord(word, items);
    }

    public void addRatedEntry(Entry entry) {
        roccEngine.addRatedEntry(entry);
        System.err.println("CALLED =" + entry.getID() + " " + new Integer(entry.getRank()));
        ratedItems.put(entry.getID(), new Integer(entry.getRank()));
    }

    // Returns the rating (1-5) of the learned class most similar to the entry, or 0 if none matches.
    public int getContentRanking(DTDElementInstance entry) {
        Hashtable<String, Double> learnedModel[] = roccEngine.getLearnedModel();
        if (learnedModel==null) {
            return 0;
        }
        double maxSimValue = 0;
        double cosineSim = 0;
        int maxK = 0;

        for (int k=0; k<(learnedModel.length); k++) {
            cosineSim = (new CosineSimEngine()).getCosineSim(entry, learnedModel[k]);
            if (cosineSim > maxSimValue) {
                maxSimValue = cosineSim;
                maxK = k+1;
            }
        }
        return maxK;
    }

    public double getRelevance(String word, Vector items, DTDElementInstance entry) {
        // Add up the relevance scores.
        double relevance = 0;

        // Get the similarity score.
        int contentRank = getContentRanking(entry);
        relevance += contentRank;

        // Get the Idf score.
        double idf = (new TfIdfEngine()).getIdf(items);

        // Add the TfIdf score of the entry.
        relevance += TfIdfEngine.getTfIdfForEntry(word, new ca.cyrovio.bluejay.session.Entry(entry, -1), idf);
        if (contentRank==0) {
            relevance *= 100;
        }
        else {
            relevance *= 16;
        }
        return relevance;
    }

    public HashSet getAllEntries() {
        return roccEngine.getAllEntries();
    }

    public void setSearchWord(String s) {
        searchWord = s;
    }

    // If the specified movie entry was rated by this user, return the rating. Otherwise, return -1.
    public int getRankIfExists(String entryID) {
        if (ratedItems.containsKey(entryID)) {
            System.err.println("RATED: " + entryID + " " + ratedItems.get(entryID));
            return ratedItems.get(entryID).intValue();
        }
        System.err.println("NOT RATED " + entryID);
        return -1;
    }

}
