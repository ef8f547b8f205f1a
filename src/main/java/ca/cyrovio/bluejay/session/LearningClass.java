package ca.cyrovio.bluejay.session;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

// NOT DONE YET:
// Upon destruction of this class, remove the class from the allClasses set.
public class LearningClass {

    private HashSet<Entry> entries; // Keeps track of the movie entries in the class.
    private static HashSet<LearningClass> allClasses; // Keeps track of the five (for our implementation) learning classes;
                                                      // The values are LearningClasses.
    private int id = 0; // This learning class' ID.

    private double gamma = 4f; // Value used for the sum of tfIdf's (sum of the non-*self* classes).
    private double beta = 16f; // Value used for the sum of tfIdf's (sum of the *self* class).

    private Hashtable<String, Double> termToWeight; // Keeps track of the terms and their weights.

    public LearningClass(int id) {
        this.id = id;
        entries = new HashSet<Entry>();
        if (allClasses==null) {
            allClasses = new HashSet<LearningClass>();
        }
        allClasses.add(this);
        termToWeight = new Hashtable<String, Double>();
    }

    // Adds the specified object to the set of entries.
    public void add(Object o) {
        if (!(o instanceof Entry)) {
            System.err.println("LearningClass WARNING: The object should be an instance of ca.cyrovio.bluejay.session.Entry.");
            return;
        }

        entries.add((Entry)o);
        Set set = ((Entry)o).getWordsAndOccurances().keySet();
        update(set);
        updateOthers(set);
    }

    // Updates the state of terms within this class with respect to the additions.
    public void update(Set set) {
        Iterator setIt = set.iterator();
        String term = "";
        while (setIt.hasNext()) {
            term = (String)setIt.next();
            double sumTfIdfs = getSumTfIdfs(term);
            int numC = size();
            double sumCompTfIdfs = 0;
            int numCBar = 0;

            // Iterate through the other learning classes.
            Iterator classIt = allClasses.iterator();
            LearningClass lc;
            while (classIt.hasNext()) {
                lc = (LearningClass)classIt.next();
                if (lc.getId()!=id) {
                    sumCompTfIdfs += lc.getSumTfIdfs(term);
                    numCBar += lc.size();
                }
            }

            double bigSum =  beta * ( (1.0d/numC) * sumTfIdfs);
            double lilSum = checkAndCorrect(gamma * ( (1.0d/numCBar) * sumCompTfIdfs) );
            double wcc = checkAndCorrect(bigSum) - lilSum;

            if (termToWeight.contains(term)) {
                termToWeight.remove(term);
            }
            termToWeight.put(term, new Double(wcc));
        }
    }

    // Updates the state of terms within the other learning classes with respect to the additions.
    public void updateOthers(Set set) {
        Iterator classIt = allClasses.iterator();
        LearningClass lc;
        while (classIt.hasNext()) {
            lc = (LearningClass)classIt.next();
            if (lc.getId()!=id) {
                // Have the other class invoke the update method.
                lc.update(set);
            }
        }
    }

    // Checks if the passed value is within acceptable bounds and returns 0 if it is not.
    public double checkAndCorrect(double val) {
        if (Double.isNaN(val) || val > 999999999 || val < -999999999) {
            return 0;
        }
        return val;
    }

    // Returns the size of the entries in the learning class.
    public int size() {
        return entries.size();
    }

    // Returns the id of this learning class.
    public int getId() {
        return id;
    }

    // Returns the sum of the TfIdfs, given a String word, for all entries in this learning class.
    public double getSumTfIdfs(String word) {
        return getSumTfIdfs(word, entries);
    }
    public double getSumTfIdfs(String word, HashSet set) {
        double idf = calculateIdf(word, set);
        double sumTfIdfs = 0.0d;
        Iterator entryIt = set.iterator();
        Entry entry;
        while (entryIt.hasNext()) {
            entry = (Entry)entryIt.next();
            sumTfIdfs += entry.getTf(word) * idf;
        }
        return sumTfIdfs;
    }

    // Returns the IDF value for the passed String word across all learning classes.
    public double calculateIdf(String word, HashSet set) {
        // Iterate through all learning classes.
        Iterator classIt = allClasses.iterator();
        LearningClass lc;
        int ni = 0; // Number of entries containing the term (word).
        int n = 0; // Total number of entries.
        while (classIt.hasNext()) {
            lc = (LearningClass)classIt.next();
            ni += lc.findDocumentOccurances(word);
            n += lc.size();
        }

        double quotient = (double)n/(ni);
        return Math.log(quotient);
    }

    // Finds the number of entries whose documents contain the specified String w.
    public int findDocumentOccurances(String w) {
        return findDocumentOccurances(w, entries);
    }
    public int findDocumentOccurances(String w, HashSet<Entry> o) {
        int num = 0;

        Iterator it = o.iterator();
        Entry entry;
        while (it.hasNext()) {
            entry = (Entry)it.next();
            if (entry.occursWord(w)) {
                num++;
            }
        }
        return num;
    }

    public void printHashtable(Hashtable hash) {
        System.err.println("\n" + "USER PROFILE " + id + ":" + "\n");
        if (hash!=null) {
            Enumeration hashEnum = hash.keys();
            Object key, val;
            while (hashEnum.hasMoreElements()) {
                key = hashEnum.nextElement();
                val = hash.get(key);
                System.err.println(key + " " + "\t: " + val);
            }
        }
    }

    // Returns the entries of this LearningClass.
    public HashSet<Entry> getEntries() {
        return entries;
    }

    // Returns the user profile this LearningClass defines.
    public Hashtable<String, Double> getUserProfile() {
        return termToWeight;
    }

}
