/*
 * Serializable response shape: a list of responses, each with text annotations that carry a
 * description and a polygon of integer vertices. The nested classes are inner classes, so creating
 * one directly needs an outer instance.
 */
package com.galravia.translate;

import java.io.Serializable;
import java.util.List;

public class ImageTranslateResponse implements Serializable {

    public List<TransResponse> responses;

    public class TransResponse implements Serializable{
        public List<TransTextAn> textAnnotations;
    }


    public class TransTextAn implements Serializable {
        public String description;
        public BoundingPoly boundingPoly;

    }

    public class BoundingPoly implements Serializable {
        public List<VerticeInfo> vertices;

    }

    public class VerticeInfo implements Serializable {
        public int x;
        public int y;

    }


}
