package unnamed;

/** Keeps the result it is completed with; kind tells the call it waits on. */
public final class ResultCallback implements ResultSink, ResultTarget, ResultReceiver,
        ReferenceCallback, InstanceHandler, RequestHolder, CallbackHolder, ResponseHolder {
    public final int kind;
    public Object result;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void complete(Object result) {
        this.result = result;
    }
}
