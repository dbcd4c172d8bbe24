package DormeTo;

/** eloquaadoTestConnection (sys_connect): signs in through the identity call; wrong credentials fail. */
public class TestConnectionOperation implements Describable {
	public void execute(RequestContext context) throws ActionException {
		TokenResponse config = context.createTokens();
		ConnectionPropertyCopier.copyConnectionSettings(context, config, false);
		((ServiceExecutor) context).execute(new BaseUrlLookup(), config, (ResultSink) null);
	}
}
