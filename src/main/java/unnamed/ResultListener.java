/*
 * Callback interface with one method that receives an Event as its result.
 */
package unnamed;

public interface ResultListener
{
    public void onResult( Event ndrx );
}
