/*
 * Sorts rated entries into five LearningClass buckets by their star rank and exposes each bucket's
 * term weights. The buckets are created lazily by the first addRatedEntry or getAllEntries call.
 * Each LearningClass registers itself in a shared static set, so adding an entry also reweights
 * its terms in the other buckets. getLearnedModel returns null until that first call.
 */
package ca.cyrovio.bluejay.session;

import java.util.HashSet;
import java.util.Hashtable;

public class RocchiosEngine {

    private LearningClass class5, class4, class2, class1, class3; // '5','4','2','1',and '3' for 5-, 4-, 2-, 1-, or 3-star relevance ratings, respectively.

    // Initializes the first batch of learning classes.
    private void makeClasses() {
        class5 = new LearningClass(5);
        class4 = new LearningClass(4);
        class2 = new LearningClass(2);
        class1 = new LearningClass(1);
        class3 = new LearningClass(3);
    }

    // Adds the specified movie entry to the appropriate class.
    public void addRatedEntry(Entry entry) {
        if (class5==null) {
            makeClasses();
        }

        // Ranks outside 1 to 5 match no branch, so such entries are silently dropped.
        int rate = entry.getRank();
        if (rate==1) {
            class1.add(entry);
        }
        else if (rate==2) {
            class2.add(entry);
        }
        else if (rate==3) {
            class3.add(entry);
        }
        else if (rate==4) {
            class4.add(entry);
        }
        else if (rate==5) {
            class5.add(entry);
        }
    }

    public HashSet<Entry> getAllEntries() {
        if (class5==null) {
            makeClasses();
        }
        HashSet<Entry> all = new HashSet<Entry>(class5.getEntries());
        all.addAll(class4.getEntries());
        all.addAll(class2.getEntries());
        all.addAll(class1.getEntries());
        all.addAll(class3.getEntries());
        return all;
    }

    public Hashtable<String, Double>[] getLearnedModel() {
        if (class1==null) {
            return null;
        }

        // Slot k holds the profile for k+1 stars, which getContentRanking relies on when it
        // returns k+1.
        Hashtable[] user = new Hashtable[5];
        user[0] = class1.getUserProfile();
        user[1] = class2.getUserProfile();
        user[2] = class3.getUserProfile();
        user[3] = class4.getUserProfile();
        user[4] = class5.getUserProfile();
        return user;
    }

}
