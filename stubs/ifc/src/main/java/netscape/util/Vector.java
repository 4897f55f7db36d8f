// Stand-in for Netscape IFC (Internet Foundation Classes) netscape.util.Vector,
// a growable array of objects.
package netscape.util;

public class Vector {
    Object elements[];
    int count;

    public Vector() {
        this(8);
    }

    public Vector(int capacity) {
        elements = new Object[Math.max(capacity, 1)];
    }

    public int count() {
        return count;
    }

    public Object elementAt(int index) {
        if (index < 0 || index >= count)
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        return elements[index];
    }

    public void addElement(Object element) {
        insertElementAt(element, count);
    }

    public void insertElementAt(Object element, int index) {
        if (index < 0 || index > count)
            throw new ArrayIndexOutOfBoundsException(index + " > " + count);
        if (count == elements.length) {
            Object bigger[] = new Object[count * 2];
            System.arraycopy(elements, 0, bigger, 0, count);
            elements = bigger;
        }
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = element;
        count++;
    }

    public int indexOf(Object element) {
        for (int i = 0; i < count; i++)
            if (elements[i] == element || (element != null && element.equals(elements[i])))
                return i;
        return -1;
    }

    public int indexOfIdentical(Object element) {
        for (int i = 0; i < count; i++)
            if (elements[i] == element)
                return i;
        return -1;
    }

    public Object removeElementAt(int index) {
        Object old = elementAt(index);
        System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        elements[--count] = null;
        return old;
    }

    public Object removeElement(Object element) {
        int i = indexOf(element);
        return i == -1 ? null : removeElementAt(i);
    }

    public void removeAllElements() {
        for (int i = 0; i < count; i++)
            elements[i] = null;
        count = 0;
    }

    public Object lastElement() {
        return count == 0 ? null : elements[count - 1];
    }

    public void copyInto(Object array[]) {
        System.arraycopy(elements, 0, array, 0, count);
    }

    public Enumeration elements() {
        final Object snapshot[] = new Object[count];
        copyInto(snapshot);
        return new Enumeration() {
            int next = 0;
            public boolean hasMoreElements() { return next < snapshot.length; }
            public Object nextElement() {
                if (next >= snapshot.length)
                    throw new java.util.NoSuchElementException();
                return snapshot[next++];
            }
        };
    }

    public String toString() {
        StringBuffer b = new StringBuffer("(");
        for (int i = 0; i < count; i++)
            b.append(i == 0 ? "" : ", ").append(elements[i]);
        return b.append(")").toString();
    }
}
