/*
 * Holds an ordered list of integer indices. setIndices replaces the whole list with the array's
 * values in order, and copy builds an independent list holding the same values.
 */
package com.veltazo.totalcollage.geom;

import java.util.ArrayList;
import java.util.List;

public class IndexList {
    public List<Integer> indices = new ArrayList();
    // index1 index2
    
    
    public IndexList() {
        
    }
    
    public IndexList setIndices(int[] values) {
        indices = new ArrayList();
        for(int i=0;i<values.length;i++) {
            indices.add(values[i]);
        }
        return this;
    }
    
    /**
     * The copy gets its own list, so later adds or sets on either object do not reach the other.
     */
    public IndexList copy() {
        IndexList index = new IndexList();
        for(int i: indices) {
            index.indices.add(i);
        }
        return index;
    }
    
}
