/*
 * Abstract data source whose subclasses must supply both an Encoder and a Decoder.
 */
package unnamed;

public abstract class AbstractSerializationBase extends AbstractDataSource
{

    public abstract Encoder getEncoder();

    public abstract Decoder getDecoder();
}
