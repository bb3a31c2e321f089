package io.obrifen.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A space partition of spans.
 */
public class SpareSpan {

    private int start;
    private int end;
    /**
     * The binary searches below assume these spans are sorted by start and do not overlap.
     */
    private List<Span> spans = new ArrayList<>(); // list of all the spans

    public boolean isEmpty() {
        return spans.isEmpty();
    }

    public int size() {
        return spans.size();
    }
    
    public Stream<Span> stream() {
        return spans.stream();
    }
    
    public void clear() {
        spans.clear();
    }

    /**
     * Compares the key span's start with a span in the list: zero if the key lies within
     * [start, end) of the span, -1 if before it and 1 if at or after its end.
     */
    private static Comparator _ReadSpanComparator = new Comparator<Span>() {

        @Override
        public int compare(Span inSpansSpan, Span keySpan) {
            int key = keySpan.getStart();
            return key < inSpansSpan.getStart() ? -1 : key >= inSpansSpan.getEnd() ? 1 : 0;
        }
    };
    /**
     * Same as the read comparator, except that a key equal to a span's start is treated as
     * before the span, so zero means the key lies strictly inside the span.
     */
    private static Comparator _SplitSpanComparator = new Comparator<Span>() {

        @Override
        public int compare(Span inSpansSpan, Span keySpan) {
            int key = keySpan.getStart();
            return key <= inSpansSpan.getStart() ? -1 : key >= inSpansSpan.getEnd() ? 1 : 0;
        }
    };
    /**
     * Same as the read comparator, except that a key equal to a span's end is treated as
     * within the span, so touching spans are found too.
     */
    private static Comparator _WriteSpanComparator = new Comparator<Span>() {

        @Override
        public int compare(Span inSpansSpan, Span keySpan) {
            int key = keySpan.getStart();
            return key < inSpansSpan.getStart() ? -1 : key > inSpansSpan.getEnd() ? 1 : 0;
        }
    };
    private static Comparator _MergeSpanComparator = _WriteSpanComparator;

    /**
     * The comparator gets (list element, key), and a negative result means the key lies before the
     * element, so the search moves left. A miss returns -(insertion point + 1), as
     * Collections.binarySearch does.
     */
    private static <T> int intBinarySearch(List<? extends T> l, T key, Comparator<? super T> c) {
        int low = 0;
        int high = l.size() - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            T midVal = l.get(mid);
            int cmp = c.compare(midVal, key);

            if (cmp == 0) {
                return mid;
            } else if (cmp < 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return -(low + 1);  // key not found.
    }

    public Span getSpan(int index) {
        // The comparators read only the key span's start; its length of 1 is never used.
        int j = intBinarySearch(spans, new Span(index, 1), _ReadSpanComparator);
        return j < 0 ? null : spans.get(j);
    }

    /**
     * @return the start index of the overall span
     */
    public int getStart(){
        return spans.isEmpty() ? start : spans.get(0).getStart();
    }
    /**
     * @return the end index of the overall span
     */
    public int getEnd(){
        return spans.isEmpty() ? end : spans.get(spans.size() - 1).getEnd();
    }

        /**
         * Shifts the spans from the given index on by the given size. A span that contains the
         * index strictly inside is split there and only its second part is shifted.
         * 
         * @param index The index marking the starting point
         * @param size The amount to shift by
         */
        public void extend (int index, int size){
            // The split comparator treats an index equal to a span's start as a miss, so that span
            // moves whole instead of being split. For spans [0->5],[8->10], extend(3, 2) gives
            // [0->3],[5->7],[10->12].
            int j = intBinarySearch(spans, new Span(index, 1), _SplitSpanComparator);

            int len = spans.size();
            Span span;
            if (j < 0) {//index is not inside any span in the spans list
                for (int k = -j - 1; k < len; ++k) { //jump to the insertion position
                    Span current = spans.get(k);
                    current.start += size;
                }
                return;
            }

            //index is inside a span in the spans list, so we split the current span in two
            //and shift the second part and the following spans
            span = spans.get(j);
            Span tail = span.split(index);

            j += 1; //add the split part right after the current span
            spans.add(j, tail);
            // len was taken before the split part was added, hence the inclusive bound
            for (int k = j ; k <= len; ++k) {
                Span current = spans.get(k);
                current.start += size;
            }
        }
       /**
        * Extends the span containing or touching the index by the given size, and shifts the
        * following spans; if no span is found, only the following spans are shifted.
        * 
        * @param size The amount to extend by
        * @param index The index marking the starting point
        */
       public void extendAndMerge(int index, int size) {
           // With the write comparator, an index at a span's end still extends that span. For
           // spans [0->5],[8->10], extendAndMerge(5, 2) gives [0->7],[10->12].
           int j = intBinarySearch(spans, new Span(index, 1), _MergeSpanComparator);

           int len = spans.size();
           Span span;
           if (j < 0) {//index is not inside any span in the spans list
               for (int k = -j - 1; k < len; ++k) { //jump to the insertion position and change
                   span = spans.get(k);
                   span.start += size;
               }
           } else {
               span = spans.get(j);
               span.length += size;

               j += 1; //shift the spans after the extended one
               for (int k = j; k < len; ++k) {
                   span = spans.get(k);
                   span.start += size;
               }
           }
       }

        /**
         * Shrinks a span at a given position
         * @param startIdx The start index of the span
         * @param size How much the span should shrink
         */
        public void shrink (int startIdx, int size){
            List<Integer> removed = removeSpans(startIdx, size);
            Integer sj = removed.get(0);

            if (sj != null) {
                // shift all spans after the removed range back
                int len = spans.size();
                // Every span from sj on lay at or after the removed range. For a single span
                // [0->10], shrink(3, 4) gives [0->3],[3->6], and the two parts stay separate
                // spans.
                for (int k = sj, negSize = -size; k < len; ++k) {
                    Span span = spans.get(k);
                    span.start += negSize;
                }
            }
        }
        public List<Integer> removeSpans (int startIdx, int size){
            int endIdx = startIdx + size;

            int sj = intBinarySearch(spans, new Span(startIdx, 1), _SplitSpanComparator);
            int ej = intBinarySearch(spans, new Span(endIdx, 1), _SplitSpanComparator);

            //split & mark the start and end of "deletion" range
            if (ej < 0) { //end not found
                ej = -ej - 1; //jump to the insert position
            } else {
                //End is found inside a span in the spans list, so we split the current span in two
                //and keep the part after the end
                Span span = spans.get(ej);
                // The end is split before the start. When both fall in one span, this keeps the
                // tail, whereas cutting at the start first would drop it.
                Span tail = span.split(endIdx);
                spans.add(++ej, tail); //ensure the "split" position is respected
            }
            if (sj < 0) { //start not found
                sj = -sj - 1; //jump to the insert position
            } else {
                //Start is found inside a span in the spans list, so we cut the current span
                //at the start; the cut-off part is dropped
                Span span = spans.get(sj);
                span.split(startIdx);
                ++sj; //ensure the "split" position is respected
            }

             if (sj < ej) {
                spans.subList(sj, ej).clear(); //remove the "in between" values
            }
            // sj is the index of the first span after the removed range. ej is that span's index
            // before the in-between spans were cleared.
            return Arrays.asList(sj, ej);
        }
        
        /**
         * Takes a position in the list, not a cell index.
         */
        public Span getSpanAt (int sj){
            return spans.get(sj);
        }
        
        public Span deleteSpanAt (int sj){
            return spans.remove(sj);
        }

        /**
         * Adds a span, merging it with any spans it overlaps or touches.
         */
        public void addSpan(int start, int length){
            _addSpanMerge (start, length);
        }

        public void deleteSpan(int start, int length){
            // _addSpanSplit leaves the range covered by consecutive spans at s to e - 1. Removing
            // at s, e - s times, drops them all, since each removal moves the next one into s. For
            // a single span [0->10], deleteSpan(3, 4) leaves [0->3],[7->10], and nothing shifts.
            List<Integer> positions = _addSpanSplit(start, length);
            Integer s = positions.get(0), e= positions.get(1);
            for(int it = s; it < e; ++it){
                deleteSpanAt(s);
            }
        }

        /**
         * Removes any existing spans and merges the new one with the bookend spans.
         * 
         * @return a list of two positions related to where the values got inserted
         */
        private  List<Integer> _addSpanMerge(int start, int length) {
                int end = start + length;
                int sj = intBinarySearch(spans, new Span(start, 1), _WriteSpanComparator);
                int ej = intBinarySearch(spans, new Span(end, 1), _WriteSpanComparator);
                int s, e;

                // Equal results mean either both ends fall in the same span, so nothing changes,
                // or both miss at the same insertion point, so the span is inserted as given. With
                // [0->10], addSpan(2, 3) leaves the list unchanged.
                if (sj == ej) {//between spans
                        if (sj < 0) {
                                spans.add(sj = -sj - 1, new Span(start, length));
                        }
                        return Arrays.asList(sj, sj + 1);
                }
                if (sj < 0) { //this isn't in spans at all...
                        s = start;
                        sj = -sj - 1;
                }
                else {
                        s = spans.get(sj).start;
                }
                if (ej < 0) {
                        ej = -ej - 1;
                        e = end;
                }
                else {
                        // A span touching or containing the end is absorbed, and the merged span
                        // reaches its end. For spans [0->2],[5->6], addSpan(1, 5) gives [0->6].
                        e = spans.get(ej).getEnd();
                        ++ej;
                }

                if (sj < ej) { //squeeze out some spans from the start to ending regions (bookends of the new span)
                        spans.subList(sj, ej).clear(); //sj to exclusive ej is removed
                }
                spans.add(sj, new Span(s, e-s));
                return Arrays.asList(sj, sj + 1);
        }
        /**
         * Splits the existing spans at the bounds of the given range and fills the gaps between
         * them within the range.
         *
         * @return a list of two positions marking the spans within the range
         */
        private  List<Integer> _addSpanSplit(int start, int length) {
                int end = start + length;
                int sj = intBinarySearch(spans, new Span(start, 1), _SplitSpanComparator);
                int ej = intBinarySearch(spans, new Span(end, 1), _SplitSpanComparator);

                int e = end;
                int aej;
                if (ej < 0) {
                        ej = -ej - 1;
                        aej = ej;
                }
                else {
                        Span sp = spans.get(ej);
                        Span tail = sp.split(end); //marks out the backside data
                        spans.add(ej + 1, tail); //ensure the "split" position is respected
                        aej = ej + 1;
                        e = sp.start;
                }

                int s = start;
                int asj;
                if (sj < 0) {
                        sj = -sj - 1;
                        asj = sj;
                }
                else {
                        Span sp = spans.get(sj);
                        Span tail = sp.split(start); //marks out the backside data
                        spans.add(++sj, tail); //ensure the "split" position is respected
                        asj = sj;
                        ++sj;
                        // The start split inserted a span before the end position, so the end
                        // indexes move up by one.
                        ++ej;
                        ++aej;
                        s = tail.getEnd();
                }

                //walk backwards, filling the gap after each span up to the start of the next one
                int j = ej;
                // e tracks the start of the span to the right, so every gap inside the range gets
                // a filling span. For spans [0->2],[5->6], _addSpanSplit(1, 6) yields
                // [0->1],[1->2],[2->5],[5->6],[6->7] and returns [1, 5].
                while (--j >= sj) {
                        Span sp = spans.get(j);
                        int newEnd = sp.getEnd();

                        if (newEnd < e) {
                                spans.add(j+1, new Span(newEnd, e-newEnd));
                                ++aej;
                        }
                        e = sp.start;
                }
                //fill the gap before the first span
                if (s < e){
                        spans.add(j + 1, new Span(s, e-s));
                        ++aej;
                }
                return Arrays.asList(asj, aej);
        }
}
