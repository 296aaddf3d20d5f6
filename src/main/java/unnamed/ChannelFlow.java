/*
 * Base for flows that run a producer into a channel and collect from it, holding a context, a
 * capacity and an overflow policy. fuse merges a downstream request for these settings into this
 * flow and returns either this flow or a copy made by the subclass's create. produceIn starts
 * produce in a producer coroutine over a channel built from the settings. collect runs a collect
 * block inside a coroutine scope.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ChannelFlow implements FusibleFlow {

    public final int capacity;
    public final CoroutineContext context;
    public final BufferOverflow onBufferOverflow;

    public ChannelFlow(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {

        this.context = context;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
    }

    @Override
    public final Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {

        CoroutineContext combined = context.plus(this.context);

        BufferOverflow suspend = BufferOverflow.SUSPEND;

        // When SUSPEND is requested, this flow's own overflow policy is kept and the capacities
        // combine. Any other requested policy replaces both this flow's capacity and its policy.
        if(onBufferOverflow == suspend) {

            // -3 and -2 are special capacity markers; otherwise the capacities add up
            if(this.capacity != -3) {

                if(capacity == -3) {

                    capacity = this.capacity;
                }
                else if(this.capacity != -2) {

                    if(capacity == -2) {

                        capacity = this.capacity;
                    }
                    else {

                        // For example, this.capacity 64 and a requested 16 give 80. A sum past
                        // Integer.MAX_VALUE wraps negative and is clamped to 2147483647.
                        capacity += this.capacity;
                        if(capacity < 0) {

                            capacity = 2147483647;
                        }
                    }
                }
            }

            onBufferOverflow = this.onBufferOverflow;
        }

        // Returns this when nothing changed, so repeated fusing with the same settings creates no
        // new instances.
        if(IntCompare.areEqual(combined, this.context) && capacity == this.capacity && onBufferOverflow == this.onBufferOverflow) {

            return this;
        }

        return this.create(combined, capacity, onBufferOverflow);
    }

    @Override
    public Object collect(EmitFunction emitFunction, Continuation continuation) {

        Object result = LogHelper.coroutineScope(new ChannelFlowCollectBlock(emitFunction, ((ChannelFlow)this), null, 0), continuation);
        // Passes the suspension marker through so the caller suspends; any finished result becomes
        // Unit.
        if(result == CoroutineSingletons.COROUTINE_SUSPENDED) {

            return result;
        }

        return Unit.INSTANCE;
    }

    public Flow getFlow() {

        return null;
    }

    public abstract ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow);

    public abstract Object produce(ProducerScope scope, Continuation continuation);

    public ProducerCoroutine produceIn(CoroutineScope scope) {

        int capacity = this.capacity;

        // The -3 marker is never handed to the channel factory; it is turned into -2 first.
        if(capacity == -3) {

            capacity = -2;
        }

        ChannelFlowProduceBlock block = new ChannelFlowProduceBlock(this, null, 0);
        Channel channel = Channels.create(capacity, 4, this.onBufferOverflow);
        CoroutineContext newContext = ContextHelper.newCoroutineContext(scope, this.context);

        ProducerCoroutine actor = new ProducerCoroutine(newContext, channel);
        actor.start(CoroutineStart.ATOMIC, actor, block);

        return actor;
    }

    @Override
    public String toString() {

        // Lists only the settings that differ from the defaults (empty context, capacity -3,
        // SUSPEND), so a flow with capacity 64 prints as its class name followed by [capacity=64].
        ArrayList list0 = new ArrayList(4);
        if(this.context != EmptyContext.INSTANCE) {

            list0.add("context=" + this.context);
        }

        if(this.capacity != -3) {

            list0.add("capacity=" + this.capacity);
        }

        BufferOverflow onBufferOverflow = this.onBufferOverflow;
        if(onBufferOverflow != BufferOverflow.SUSPEND) {

            list0.add("onBufferOverflow=" + onBufferOverflow);
        }

        return LogMessages.concat(new StringBuilder().append(this.getClass().getSimpleName()).append('['), CollectionHelper.joinToString(list0, ", ", null, null, null, 62), ']');
    }
}
