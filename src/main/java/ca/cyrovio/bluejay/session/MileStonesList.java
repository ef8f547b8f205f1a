package ca.cyrovio.bluejay.session;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class MileStonesList: A class that contains lists and tables related to a
 * Milestone.
 */
public class MileStonesList implements Serializable{

          //Member variables
          //-----------------------------------------------------------

          //The URLs of the Web pages in the Milestone
          private Vector internetURLs;

          //The locations in the cache of all Web pages in the Milestone
          private Vector cacheURLs;

          private Vector mIDs;

          /**
           * Returns a vector containing all the URLs
           * @return a vector containing all the URLs
           */
          public Vector getInternetURLs() {
            return internetURLs;
          }

          /**
           * Returns a vector containing all the URLs that have been downloaded
           * @return a vector containing all the URLs that have been downloaded
           */
          public Vector getCacheURLs() {
            return cacheURLs;
          }

          /**
           * Returns a vector containing all the IDs of the URLs in the Milestone
           * @return a vector containing all the IDs of the URLs in the Milestone
           */
          public Vector getmIDs() {
            return mIDs;
          }

          /**
           * Sets the internetURLs instance variable to the value given as argument.
           * @param v The new vector containing the internetURLs of the Milestone
           */
          public void setInternetURLs(Vector v) {
            internetURLs = v;
          }

          /**
           * Sets the cacheURLs instance variable to the value given as argument.
           * @param v The new vector containing the cacheURLs of the Milestone
           */
          public void setCacheURLs(Vector v) {
            cacheURLs = v;
          }

          /**
           * Sets the mIDs instance variable to the value given as argument.
           * @param v The new vector containing the mIDs of the Milestone
           */
          public void setmIDs(Vector v) {
            mIDs = v;
          }

}
