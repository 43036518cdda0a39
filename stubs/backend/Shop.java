/* Routes of the server replacement for the cart, buying and paying. */
package backend;

class Shop {
    static void register(Backend backend) {
    }
}
