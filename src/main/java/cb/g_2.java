package cb;

/**
 * Empty implementation of ja.c_2 that adds no fields or methods.
 */
public class g_2 implements ja.c_2 {

}
