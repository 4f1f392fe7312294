/*
 * Integer codes 0 to 3 for product kinds: output, main, micro and liquid.
 */
package zalrivio.jroboplc.plugin.raduga;

public class ProductType {

	public final static int PRODUCT_TYPE_OUTPUT = 0;
	public final static int PRODUCT_TYPE_MAIN = 1;
	public final static int PRODUCT_TYPE_MICRO = 2;
	public final static int PRODUCT_TYPE_LIQUID = 3;

}
