/*
 * Function-reference object for ChannelSegments.createSegment, shared as CREATE_SEGMENT; invoke
 * makes a new ChannelSegmentNode from a numeric id and the node before it.
 */
package unnamed;

import java.util.Objects;

public final class CreateSegmentFunction extends FunctionRef implements BiInvokable {
    public static final CreateSegmentFunction CREATE_SEGMENT = new CreateSegmentFunction(2, ChannelSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;", 1);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        long longValue = ((Number) obj).longValue();
        ChannelSegmentNode previous = (ChannelSegmentNode) obj2;
        ChannelSegmentNode defaultSegment = ChannelSegments.DEFAULT_SEGMENT;
        // The new node reuses the previous node's channel; requireNonNull fails with
        // NullPointerException when that channel is null, and a null previous node fails one step
        // earlier on the field read.
        return new ChannelSegmentNode(longValue, previous, Objects.requireNonNull(previous.channel), 0);
    }

    public CreateSegmentFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
