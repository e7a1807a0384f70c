/*
 * Growable int list backed by an array whose first size slots hold the values. It supports append,
 * bounds-checked get, linear search, removal of the first match and conversion to and from
 * comma-separated text.
 */
package unnamed;

public final class IntList {
    /**
     * Underlying data storage.
     */
    private int[] data;

    /**
     * Number of elements. Also, the index of the next empty slot in
     * the array.
     */
    public int size;

    /**
     * Constructor.
     */
    public IntList() {
        this(4);
    }

    public IntList(int initSize) {
        data = new int[initSize];
        size = 0;
    }

    /**
     * Constructor that takes string in the format "val,val,val".
     * 
     * @param pack numbers in string form, separated by commas
     */
    public IntList(String pack) {
        this(pack, ',');
    }

    private IntList(String pack, char sep) {
        // The starting capacity guesses one value per five characters. For "1,2" that is 0, and
        // the first add grows the array to 1.
        this(pack.length() / 5);
        int index = 0;

        int commaPos = 0;
        // Each pass parses the text up to the next comma. The last piece is parsed only if text
        // follows the last comma, so "1,2," gives 1 and 2, while "1,,2" hands parseInt an empty
        // string and throws NumberFormatException.
        while (commaPos != -1) {
            commaPos = pack.indexOf(ST_WORD_SEP, index);
            if (commaPos != -1) {
                add(Integer.parseInt(pack.substring(index, commaPos)));
            }
            else if (index < pack.length()) {
                add(Integer.parseInt(pack.substring(index)));
            }
            index = commaPos + 1;
        }
    }

    public final void add(int number) {
        // Capacity doubles, or becomes 1 when size is 0. For example, 4 full slots grow to 8 and
        // the values are copied over.
        if ((size + 1) > data.length) {
            int[] temp = new int[Math.max(size + 1, size << 1)];
            System.arraycopy(data, 0, temp, 0, size);
            data = temp;
        }
        data[size++] = number;
    }

    public final int get(int n) {
        if ((n < 0) || (n >= size)) {
            throw new IndexOutOfBoundsException();
        }
        return data[n];
    }

    public final boolean contains(int number) {
        return (indexOf(number) != -1) ? true : false;
    }

    public final boolean isEmpty() {
        return (size == 0) ? true : false;
    }

    /**
     * Removes only the first match and shifts the later elements left by one. A value that is not
     * present leaves the list unchanged.
     */
    public final void remove(int number) {
        int index = indexOf(number);
        if (index != -1) {
            if ((index < 0) || (index >= size)) {
                throw new IndexOutOfBoundsException();
            }
            size--;

            if (index < size) {
                System.arraycopy(data, index + 1, data, index, size - index);
            }
        }
    }

    public final int[] toArray() {
        int[] arr = new int[size];
        System.arraycopy(data, 0, arr, 0, size);
        return arr;
    }

    public final String toString() {
        return join(data, size, ST_WORD_SEP);
    }

    /**
     * Writes the first size entries with sep between them, so a size of 0 gives an empty string.
     */
    public static String join(int[] data, int size, char sep) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(sep);
            }
            buffer.append(data[i]);
        }

        return buffer.toString();
    }

    private int indexOf(int number) {
        int retVal = -1;

        for (int i = 0; i < size; i++) {
            if (data[i] == number) {
                retVal = i;
                break;
            }
        }

        return retVal;
    }

    /**
     * Separator used when parsing and formatting the list.
     */
    private static final char ST_WORD_SEP = ',';
}
