/*
 * Runs one of two calls on the held policy object, chosen by id, when the runnable executes.
 */
package unnamed;

public final class RetryRunnable 
implements Runnable {
    public final int id;
    public final com.mbridge.msdk.config.component.common.network.retry.c policy;

    public RetryRunnable(com.mbridge.msdk.config.component.common.network.retry.c policy, int id) {
        this.id = id;
        this.policy = policy;
    }

    @Override
    public final void run() {
        int id = this.id;
        com.mbridge.msdk.config.component.common.network.retry.c policy = this.policy;
        // id 0 leaves the switch and calls the instance method c. Any other id calls the static c
        // with the policy.
        switch (id) {

            default: {
                com.mbridge.msdk.config.component.common.network.retry.c.c(policy);
                return;
            }
            case 0: 
        }
        policy.c();
    }
}
