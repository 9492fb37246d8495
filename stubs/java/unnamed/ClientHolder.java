/*
 * Library internal of Play services measurement (its client of the measurement service), written from the
 * remote tasks: holds the bound service they call (null while none is bound).
 */
package unnamed;

public class ClientHolder {
    volatile GmpClient gmpClient;

    public ClientHolder(GmpClient gmpClient) {
        this.gmpClient = gmpClient;
    }
}
