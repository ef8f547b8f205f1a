package ca.cyrovio.bluejay.session;

import ca.cyrovio.bluejay.client.DTDElementInstance;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class to package the needed code for calculation cosineSim.
 * 
 */
public class CosineSimEngine {
	
	public CosineSimEngine(){}

	/** 
	 * @param element  - a DTDElementInstance whose description and ids make up the keywords.
	 * Each word is added to the vector once, and not multiple times if it 
	 * occurs more than once.
	 * @return a Vector containing the keywords from the query.
	 */
	public Vector makeQueryVector(DTDElementInstance element){
		//As a temp solution, create an entry with the element,
        // and use it to get all the keywords.
       Entry e = new Entry(element, -1);
		//Place holder for the keywords
        Vector queryVect = new Vector();
        //Get the keywords.
		Enumeration keys = e.getWordsAndOccurances().keys();
        // Add the keywords to the vector queryVect
        while (keys.hasMoreElements()){
			// Keys come from a Hashtable, so each word appears once, in table order rather than
			// description order. Stop words are already excluded.
			queryVect.add((String)keys.nextElement());
        }
		return queryVect;
    }
	
	
	/**
	 * Assigns the tf-idf weights to the vector of query words.
	 * For each query word, if it has no weight, it is given zero.
	 * otherwise, the weight is assigned the weight of the word.
	 * @param queryVector the vector containing the words in the query
	 * @param weights.  the hash table containing the key-value pair of words and tf-idfs. 
	 * @return Two vectors, one vector contains the tfidf of the keywords in the query. And the other contains 1's to do the product of 
	 * of the other vector by 1 and to facilitate having the vectors of the same size. Returns an array of Vectors.
	 */
	public Vector[] makeVectors(Vector queryVector, Hashtable weights){
		//The vector containing the weights.
        Vector finalQVector = new Vector(queryVector.size());
        // the vector contains ones.
        Vector onesVector  = new Vector(queryVector.size());
        // Result array
        Vector[] finalVectors = new Vector[2];
		for (Iterator i = queryVector.iterator(); i.hasNext(); ) {
        	// get the tfidf of the word, and if doesn't exist assign 0.
            String str = (String)i.next();
            
            // A word without a weight gets 0.0, so the weight vector always has the same length as
            // the query.
            Double weight = (Double)weights.get(str);
            if (weight == null){
            	finalQVector.add(new Double(0));
            }
            else{
            	finalQVector.add(weight);	
            }
            
            // Pairing with ones makes the dot product the sum of the weights and the second norm
            // sqrt(n).
            onesVector.add(new Double(1));
        }
		finalVectors[0]= finalQVector;
        finalVectors[1] = onesVector;
       return finalVectors;
    }
    
	
	/**
	 * The function computes the dotProduct sum for the vectors:
	 * v0 . w0 + v1 . w1 + .... + vn . wn.
	 * whre vi is element at i in v and wi is the element at i in w where v and w are the two vectors.
	 * @param v the first vector
	 * @param w the second vector
	 * @return the sum of the products as mentioned above.
	 */
	public double dotProductSum(Vector<Double> v, Vector<Double> w){
		double num = 0;
		double dProdSum = 0;
		double sum = 0;
		double diff = 0.0;
			
		// Loop through the two vectors and sum their products as indicated above.
		for (int i=0; i < v.size(); i++){
			// Loops over v's length, so w must have at least as many elements or elementAt throws.
			num = v.elementAt(i).doubleValue() * w.elementAt(i).doubleValue();
			dProdSum = dProdSum + num;
		}
		return dProdSum;
	}
	
	/**
	 * This function computes the square root of the sum of the square of each element 
	 * in the vector.
	 * @param v the vector on which the product is to be carried out
	 * @return the value of the computation as mentioned. 
	 */
	public double squareSumSquareRoot(Vector<Double> v){
		//placeholder for value
		double num = 0;
		// placeholder for square root.
		double sq = 0;
		
		//Sum the squares of the elements
		for ( Double d : v ) {
    		double e = d.doubleValue();
			// Example: [3.0, 4.0] gives sqrt(9 + 16) = 5.0.
			num = num + e *e;
		}
		// compute the sq root
		sq = Math.sqrt(num);
		return sq;
	}
	
	/**
	 * npm[v.w] refers to the norm of the cross product of v and w. 
	 * Refer to cosineSim for more about this.
	 * This function can be explained in the following two steps:
	 * 1-For each of the vector, compute the square root of the sum of the 
	 * square of the elements.
	 * 2-Multiply the result of the two vectors.
	 * @param v
	 * @param w
	 * @return the norm of the cross product of vectors v and w.
	 */
	public double crossProduct(Vector v, Vector w){
		// Returns the product of the Euclidean norms of v and w, which is the cosine denominator.
		double crossProd = 0;
		/*computing npm of the crossProduct of the two vectors*/
		return squareSumSquareRoot(v) * squareSumSquareRoot(w);
	}
	
	/** 
	 * This function computes the cosine sim between two vectors.
	 * dotProduct - a double representing the dotproduct sum of the 
	 * two vectors.
	 * crossProduct - a double representing the norm of the cross 
	 * product of the two vectors
	 * @return a double representing the cosine similarity of the two vectors.
	 * Note that the value returned is between 0 and 1. The closer a value 
	 * is to 0, the lower the coseine similarity. And, a value of 1 means that 
	 * an excat match exists.
	 */
	public double cosineSim(double dotProduct, double crossProduct){
		// place holder for the cosinSim
		double cosineSim = 0.0;
		// This is to prevent divisison by ZERO.
		if (crossProduct != 0){
			// Example: weights [0.3, 0.4] against ones [1, 1] give dot 0.7 and norms 0.5 and about
			// 1.414. Their product is about 0.707, so the cosine is about 0.99. An empty query or
			// all-zero weights leave 0.0.
			cosineSim = dotProduct/crossProduct;
		}
		return cosineSim;
	}

	
	/**
	 * Takes in a DTDElementInstance and returns the cosineSim of 
	 * the instance.
	 * @param d the element in turn.
	 * @return the cosine sim of the DTDElementInstance.
	 * @param h the hashtable containing the tfidf weights.
	 */
	public double getCosineSim(DTDElementInstance d, Hashtable h){
		// this is to make sure the class never returns an error even if 
		// no documents exist in the system, and hence, no tfidfs were calculated.
		if(h != null){
			// Get the keywords from the query.
			Vector queryVect = makeQueryVector(d);
			// obtaining a Vector[] where the first 
			// contains the weights of the words, and the second contains
			// ones to facilitate having vectors of the same size.
			Vector[] finalVectors = makeVectors(queryVect, h);
			//placeholder for cosineSim
			double cosSim = 0.0;
			//placeholde for crossprod
			double crossProd = 0.0;
			//Placeholder for dotProd
			double dotProd = 0.0;
		
			//Computing the dotProduct Sum
			dotProd = dotProductSum(finalVectors[0], finalVectors[1]);
		
			//Computing the Cross product
			crossProd = crossProduct(finalVectors[0], finalVectors[1]);
		
			//Finally, the cosineSimilarity
			cosSim = cosineSim(dotProd, crossProd);
		
			// return it
			return cosSim;
		}	
		// A null weight table gives 0.0 without reading the element.
		return 0.0;
	}
		
	
}
