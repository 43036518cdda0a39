/* Routes of the server replacement for merchants, their branches and bills. */
package backend;

class Sellers {
    static void register(Backend backend) {
    }
}
