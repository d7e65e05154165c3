package cb;

/**
 * Abstract base that only implements ja.b_2 and adds no members.
 */
public abstract class a_2 implements ja.b_2 {

}
