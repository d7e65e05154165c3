package c9;

import java.util.List;

/**
 * A list of the constants of one enum type, in ordinal order.
 */
public interface a_2<E extends Enum<E>> extends List<E> {

}
