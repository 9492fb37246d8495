/*
 * Walks the index positions of a JsString, returning each index from 0 to length minus one as a
 * new JsString of its decimal digits rather than the character itself. For a string of length 3 it
 * yields "0", "1" and "2", and next then throws NoSuchElementException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class CharIterator implements Iterator {
    
    final JsString sequence;
    private int index;
    
    CharIterator(JsString s) {
        this.sequence = s;
        this.index = 0;
    };
    
    public final boolean hasNext() {
        return this.index < this.sequence.s.length();
    };
    
    public final Object next() {
        if (this.hasNext()) {
            return new JsString(String.valueOf(this.index++));
        } else {
            throw new NoSuchElementException();
        }
    };

}
