package io.obrifen.util;

/**
 * A simple class to contains information about a range - start position and length is abstracted
 * into a single object
 *
 */
public class Span {
    int start;
    int length;
    public Span(int start, int length){
        this.start = start;
        this.length = length;
    }

    /**
     * @return the end index of the span
     */
    public int getEnd() {
        // The end is exclusive: a span starting at 3 with length 4 covers 3 to 6 and ends at 7.
        return start + length;
    }

    /**
     * @return the start index of the span
     */
    public int getStart() {
        return start;
    }

    public void setEnd(int end){
        length = end - start;
        if( length < 0){
            throw new IllegalStateException("End cannot be less than start");
        }
    }

    public Span split(int index) {
        int end = getEnd();
        // Only an index in [start, end) splits; at index == start this span is left with length
        // zero. Otherwise null is returned and this span is unchanged.
        if( index >= start && index < end)
            {
                Span tail = new Span(index, end - index);
                setEnd(index);
                return tail;
            }
        return null;
    }

    @Override
    public String toString() {
        return "["+start+"->"+getEnd()+"]";
    }

}
