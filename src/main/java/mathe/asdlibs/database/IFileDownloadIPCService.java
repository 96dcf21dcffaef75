/*
 * Carries the download service's calls across a Binder. Each Proxy method writes its arguments
 * into a parcel under a TRANSACTION_ code. Stub.onTransact reads them back in the same order,
 * calls the matching method on the concrete service, and writes the reply. Both sides must agree
 * on the descriptor, the code numbering and the field order of every call, or the parcels are
 * misread. Nullable objects travel behind a 1/0 presence flag and booleans as ints. asInterface
 * hands back the service itself when it lives in the caller's process and a Proxy otherwise.
 */
package mathe.asdlibs.database;

/**
 * Binder interface of the download service: clients register an IFileDownloadIPCCallback for
 * task events and start, pause and query downloads by download id. Every call waits for its
 * reply.
 */
public interface IFileDownloadIPCService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements mathe.asdlibs.database.IFileDownloadIPCService
{
/**
 * Every proxy call writes this string as its interface token, and enforceInterface checks it on
 * the receiving side, so both ends must hold the same value.
 */
private static final java.lang.String DESCRIPTOR = "mathe.asdlibs.database.IFileDownloadIPCService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can find it
// when caller and service share a process.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an mathe.asdlibs.database.IFileDownloadIPCService interface,
 * generating a proxy if needed.
 */
public static mathe.asdlibs.database.IFileDownloadIPCService asInterface(android.os.IBinder obj)
{
// A null binder yields a null service rather than a Proxy.
if ((obj==null)) {
return null;
}
// This is non-null only when the binder is a local Stub. Calls then go straight to the
// implementation with no parceling.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof mathe.asdlibs.database.IFileDownloadIPCService))) {
return ((mathe.asdlibs.database.IFileDownloadIPCService)iin);
}
// The binder belongs to another process, so it is wrapped and every call is marshalled through
// transact.
return new mathe.asdlibs.database.IFileDownloadIPCService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
// Every case first checks the interface token and reads arguments in exactly the order the
// matching Proxy method wrote them. It then writes writeNoException before any result, because
// Proxy calls readException before reading the result.
switch (code)
{
// Answers the framework's descriptor query without a token check.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_registerCallback:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.IFileDownloadIPCCallback _arg0;
// The callback arrives as a raw binder and is turned back into an IFileDownloadIPCCallback, which
// is a proxy when it lives in another process. A null binder stays null.
_arg0 = mathe.asdlibs.database.IFileDownloadIPCCallback.Stub.asInterface(data.readStrongBinder());
this.registerCallback(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_unregisterCallback:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.IFileDownloadIPCCallback _arg0;
// The callback is rebuilt the same way as in registerCallback.
_arg0 = mathe.asdlibs.database.IFileDownloadIPCCallback.Stub.asInterface(data.readStrongBinder());
this.unregisterCallback(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_checkReuse:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
mathe.asdlibs.database.FileDownloadTransferModel _result = this.checkReuse(_arg0, _arg1);
reply.writeNoException();
// The presence flag is 1 followed by the model, or 0 alone. Proxy.checkReuse reads the 0 as a null
// result.
if ((_result!=null)) {
reply.writeInt(1);
// PARCELABLE_WRITE_RETURN_VALUE marks the model as a method result, not an argument.
_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
}
else {
reply.writeInt(0);
}
return true;
}
case TRANSACTION_checkReuse2:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
// Only the download id is read. The reply uses the same flag-then-model layout as checkReuse.
mathe.asdlibs.database.FileDownloadTransferModel _result = this.checkReuse2(_arg0);
reply.writeNoException();
if ((_result!=null)) {
reply.writeInt(1);
_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
}
else {
reply.writeInt(0);
}
return true;
}
case TRANSACTION_useNoifiction:
{
data.enforceInterface(DESCRIPTOR);
boolean _arg0;
// Any non-zero int reads as true, which matches the 1/0 the proxy writes.
_arg0 = (0!=data.readInt());
boolean _result = this.useNoifiction(_arg0);
reply.writeNoException();
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_init:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
// The order must stay downloadDirectory, tempDirectory, maxTask, as in Proxy.init.
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
this.init(_arg0, _arg1, _arg2);
reply.writeNoException();
return true;
}
case TRANSACTION_start:
{
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
// Arguments arrive as url, path, callbackProgressTimes, autoRetryTimes, then the flagged header,
// the order Proxy.start writes them.
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
int _arg3;
_arg3 = data.readInt();
mathe.asdlibs.database.FileDownloadHeader _arg4;
// This reads the presence flag the proxy wrote before the header. A 0 means no header, and null is
// passed to start.
if ((0!=data.readInt())) {
// CREATOR reads names and then values, mirroring FileDownloadHeader.writeToParcel.
_arg4 = mathe.asdlibs.database.FileDownloadHeader.CREATOR.createFromParcel(data);
}
else {
_arg4 = null;
}
this.start(_arg0, _arg1, _arg2, _arg3, _arg4);
reply.writeNoException();
return true;
}
case TRANSACTION_pause:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
// The boolean result goes back as 1 or 0.
boolean _result = this.pause(_arg0);
reply.writeNoException();
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_pauseAllTasks:
{
data.enforceInterface(DESCRIPTOR);
// There are no arguments, so only the token is checked before the call.
this.pauseAllTasks();
reply.writeNoException();
return true;
}
case TRANSACTION_getSofar:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
long _result = this.getSofar(_arg0);
reply.writeNoException();
// The result is written as a long, so Proxy.getSofar must read a long. Any other width would
// misalign the reply.
reply.writeLong(_result);
return true;
}
case TRANSACTION_getTotal:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
long _result = this.getTotal(_arg0);
reply.writeNoException();
reply.writeLong(_result);
return true;
}
case TRANSACTION_getStatus:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
// The status is passed back as a plain int with no translation on either side.
int _result = this.getStatus(_arg0);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_isIdle:
{
data.enforceInterface(DESCRIPTOR);
boolean _result = this.isIdle();
reply.writeNoException();
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_startDownload:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
this.startDownload(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_setMaxChunk:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
// The int returned by the service is passed back as is.
int _result = this.setMaxChunk(_arg0);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
}
// Codes not listed fall back to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
/**
 * Used when the service is in another process. Each method obtains two parcels, writes the token
 * and then the arguments, and calls transact with flags 0, so the caller blocks until the reply.
 * readException rethrows any exception the service reported, and only then is the result read.
 */
private static class Proxy implements mathe.asdlibs.database.IFileDownloadIPCService
{
/**
 * This is the binder of the remote service. asBinder returns it, and every transact goes through
 * it.
 */
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
// Gives the same string that Stub.onTransact checks with enforceInterface.
return DESCRIPTOR;
}
@Override public void registerCallback(mathe.asdlibs.database.IFileDownloadIPCCallback callback) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// A null callback is sent as a null binder, which the Stub side turns back into null.
_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
// If the service wrote an exception instead of writeNoException, this rethrows it here in the
// caller.
_reply.readException();
}
finally {
// Both parcels return to the pool on every path, including when transact or readException throws.
_reply.recycle();
_data.recycle();
}
}
@Override public void unregisterCallback(mathe.asdlibs.database.IFileDownloadIPCCallback callback) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public mathe.asdlibs.database.FileDownloadTransferModel checkReuse(java.lang.String url, java.lang.String path) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
mathe.asdlibs.database.FileDownloadTransferModel _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(url);
_data.writeString(path);
mRemote.transact(Stub.TRANSACTION_checkReuse, _data, _reply, 0);
_reply.readException();
// This reads the presence flag written by onTransact. A 0 means the service returned null, and
// nothing more is read.
if ((0!=_reply.readInt())) {
_result = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(_reply);
}
else {
_result = null;
}
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public mathe.asdlibs.database.FileDownloadTransferModel checkReuse2(int downloadId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
mathe.asdlibs.database.FileDownloadTransferModel _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(downloadId);
mRemote.transact(Stub.TRANSACTION_checkReuse2, _data, _reply, 0);
_reply.readException();
if ((0!=_reply.readInt())) {
_result = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(_reply);
}
else {
_result = null;
}
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean useNoifiction(boolean useNotify) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// The boolean is sent as 1 or 0, because the Stub reads an int.
_data.writeInt(((useNotify)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_useNoifiction, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void init(java.lang.String downloadDirectory, java.lang.String tempDirectory, int maxTask) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(downloadDirectory);
_data.writeString(tempDirectory);
// The order here must match the Stub's reads: both directories first, then maxTask.
_data.writeInt(maxTask);
mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public void start(java.lang.String url, java.lang.String path, int callbackProgressTimes, int autoRetryTimes, mathe.asdlibs.database.FileDownloadHeader header) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(url);
_data.writeString(path);
_data.writeInt(callbackProgressTimes);
_data.writeInt(autoRetryTimes);
// The header is optional. The flag lets onTransact tell a missing header from one with no entries.
if ((header!=null)) {
_data.writeInt(1);
// Flags 0 are used because the header is an argument, not a return value.
header.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public boolean pause(int downloadId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(downloadId);
mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
_reply.readException();
// A non-zero reply means true.
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void pauseAllTasks() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_pauseAllTasks, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public long getSofar(int downloadId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
long _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(downloadId);
mRemote.transact(Stub.TRANSACTION_getSofar, _data, _reply, 0);
_reply.readException();
// This is read as a long to match writeLong in onTransact. Values above Integer.MAX_VALUE, such as
// 3000000000, arrive intact.
_result = _reply.readLong();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public long getTotal(int downloadId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
long _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(downloadId);
mRemote.transact(Stub.TRANSACTION_getTotal, _data, _reply, 0);
_reply.readException();
// Same layout as getSofar: a single long after the exception status.
_result = _reply.readLong();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int getStatus(int downloadId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(downloadId);
mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
_reply.readException();
// A single int follows the exception status.
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean isIdle() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_isIdle, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public void startDownload(int downloadId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Only the id is sent, and nothing is read back except the exception status.
_data.writeInt(downloadId);
mRemote.transact(Stub.TRANSACTION_startDownload, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
@Override public int setMaxChunk(int maxChunks) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(maxChunks);
mRemote.transact(Stub.TRANSACTION_setMaxChunk, _data, _reply, 0);
_reply.readException();
// Reads the int the service returned from its setMaxChunk.
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
}
/**
 * Each code is FIRST_CALL_TRANSACTION plus the method's position, 0 through 14. Proxy and Stub
 * must share this numbering, so inserting or reordering a method shifts every later code.
 */
static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_checkReuse = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_checkReuse2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_useNoifiction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_init = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_pauseAllTasks = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
static final int TRANSACTION_getSofar = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
static final int TRANSACTION_getTotal = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
static final int TRANSACTION_getStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
static final int TRANSACTION_isIdle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
static final int TRANSACTION_startDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
static final int TRANSACTION_setMaxChunk = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
}
/**
 * Every method here can throw RemoteException when the transaction fails, including when the
 * service process has died.
 */
public void registerCallback(mathe.asdlibs.database.IFileDownloadIPCCallback callback) throws android.os.RemoteException;
public void unregisterCallback(mathe.asdlibs.database.IFileDownloadIPCCallback callback) throws android.os.RemoteException;
/**
 * The result may be null. It crosses the binder behind a presence flag.
 */
public mathe.asdlibs.database.FileDownloadTransferModel checkReuse(java.lang.String url, java.lang.String path) throws android.os.RemoteException;
public mathe.asdlibs.database.FileDownloadTransferModel checkReuse2(int downloadId) throws android.os.RemoteException;
public boolean useNoifiction(boolean useNotify) throws android.os.RemoteException;
public void init(java.lang.String downloadDirectory, java.lang.String tempDirectory, int maxTask) throws android.os.RemoteException;
/**
 * header may be null. The two ints are passed through unchanged in the order
 * callbackProgressTimes, then autoRetryTimes.
 */
public void start(java.lang.String url, java.lang.String path, int callbackProgressTimes, int autoRetryTimes, mathe.asdlibs.database.FileDownloadHeader header) throws android.os.RemoteException;
public boolean pause(int downloadId) throws android.os.RemoteException;
public void pauseAllTasks() throws android.os.RemoteException;
/**
 * Long results let values above Integer.MAX_VALUE reach the caller.
 */
public long getSofar(int downloadId) throws android.os.RemoteException;
public long getTotal(int downloadId) throws android.os.RemoteException;
public int getStatus(int downloadId) throws android.os.RemoteException;
public boolean isIdle() throws android.os.RemoteException;
public void startDownload(int downloadId) throws android.os.RemoteException;
public int setMaxChunk(int maxChunks) throws android.os.RemoteException;
}
