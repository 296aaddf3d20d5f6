/*
 * Keeps a MultiTypeHolder's value, cast to ModelPayload when constructed.
 */
package unnamed;

public final class ModelHolder {

    public final ModelPayload payload;

    public ModelHolder(final MultiTypeHolder holder) {
        payload = (ModelPayload) holder.value;
    }

}
