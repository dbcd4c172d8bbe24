/*
 * SQL-style UPPER scalar function that takes exactly one argument, passes null through and
 * otherwise returns the uppercase string. It also supplies an info block describing the function.
 */
package DormeTo;

public class UpperFunction extends ScalarFunction implements InfoProvider {
	
	public String getDescription() {
		return "<rsb:info title='UPPER ( character_expression )' desc='Returns the character expression with lowercase character data converted to uppercase.'>"+
			    "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" + 
			    "<input name='character_expression' desc='The character expression.' required='true' />"+
			    "<output desc='The string in uppercase.'/>"+
			    "</rsb:info>";
	}
	
	@Override
	public String evaluate(String[] params) throws DataException {
		// Any argument count other than one raises an error before the value is examined, so both
		// zero and two arguments fail.
		if(params.length != 1)
			throw ErrorFactory.create("upper", "You must set one parameter.", new Object[0]);

		if (params[0] == null)
			return null;
		
		// toUpperCase without a locale uses the default locale, so the result can differ between
		// locales.
		return params[0].toUpperCase();
	}
}
