/*
 * A value whose encoding is fixed at 3 on construction and written together with its content.
 */
package DormeTo;

class AsnBitStringElement extends AsnValue
{
    public AsnBitStringElement()
    {
        // writeTo passes this encoding unchanged to the writer together with the content.
        this._encoding = 3;
    }
    
    @Override
    public void writeTo(AsnWriter encoder) throws PgpException
    {
        encoder.writeValue(this._content, this._encoding);
    }
}
