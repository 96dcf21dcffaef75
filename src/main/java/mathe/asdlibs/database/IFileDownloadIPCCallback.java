/*
 * Defines a Binder callback contract that reports download events across process boundaries, each
 * carrying a FileDownloadTransferModel that may be null. A holder of an IBinder calls
 * Stub.asInterface, which returns the in-process implementation directly or wraps the binder in a
 * Proxy that packs each call into a Parcel. On the receiving side, Stub.onTransact reads those
 * Parcels back in the same order and dispatches to the abstract methods an implementer overrides.
 * Every event is sent one-way except onDownloadProcess, which blocks until the receiver returns
 * and rethrows any exception it reports. Proxy and onTransact must agree on transaction codes and
 * on the order and types of written fields.
 */
package mathe.asdlibs.database;

public interface IFileDownloadIPCCallback extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements mathe.asdlibs.database.IFileDownloadIPCCallback
{
/**
 * Token written first by every Proxy call and checked by enforceInterface in onTransact; it is
 * also the key for queryLocalInterface, so both processes must use the identical string or every
 * call is rejected.
 */
private static final java.lang.String DESCRIPTOR = "mathe.asdlibs.database.IFileDownloadIPCCallback";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder return it,
// which is how asInterface detects the same-process case.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an mathe.asdlibs.database.IFileDownloadIPCCallback interface,
 * generating a proxy if needed.
 */
public static mathe.asdlibs.database.IFileDownloadIPCCallback asInterface(android.os.IBinder obj)
{
// A null binder yields null rather than a Proxy, so callers must check the result before calling
// through it.
if ((obj==null)) {
return null;
}
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
// Same-process case: the caller gets the implementation itself and calls run directly, with no
// parceling or thread hop.
if (((iin!=null)&&(iin instanceof mathe.asdlibs.database.IFileDownloadIPCCallback))) {
return ((mathe.asdlibs.database.IFileDownloadIPCCallback)iin);
}
// Cross-process case: every call on the returned Proxy becomes a transact on the remote binder.
return new mathe.asdlibs.database.IFileDownloadIPCCallback.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
/**
 * Each case reads arguments in exactly the order the matching Proxy method wrote them; a mismatch
 * in order or type misreads the following fields rather than failing cleanly.
 */
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// Descriptor queries are answered without enforceInterface because they carry no interface token.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_callback:
{
// Rejects Parcels whose leading token is not DESCRIPTOR by throwing, before any argument is read.
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
// The Proxy writes 1 before a non-null model and 0 for null, so a 0 here means no model bytes
// follow and the implementation receives null.
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
// No reply is written because the Proxy sends this code one-way and passes no reply Parcel.
this.callback(_arg0);
return true;
}
case TRANSACTION_OnDownloadStarted:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
long _arg1;
_arg1 = data.readLong();
long _arg2;
_arg2 = data.readLong();
this.OnDownloadStarted(_arg0, _arg1, _arg2);
return true;
}
case TRANSACTION_OnDownloadPaused:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
long _arg1;
_arg1 = data.readLong();
long _arg2;
_arg2 = data.readLong();
this.OnDownloadPaused(_arg0, _arg1, _arg2);
return true;
}
case TRANSACTION_onDownloadProcess:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
double _arg1;
// Reads double, long, int in that order to mirror the Proxy: percent, downloaded size, then speed
// in kilobytes.
_arg1 = data.readDouble();
long _arg2;
_arg2 = data.readLong();
int _arg3;
_arg3 = data.readInt();
this.onDownloadProcess(_arg0, _arg1, _arg2, _arg3);
// Only this case writes a reply status, because only onDownloadProcess is sent synchronously and
// its Proxy calls readException on the reply.
reply.writeNoException();
return true;
}
case TRANSACTION_OnDownloadFinished:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
long _arg1;
_arg1 = data.readLong();
long _arg2;
_arg2 = data.readLong();
this.OnDownloadFinished(_arg0, _arg1, _arg2);
return true;
}
case TRANSACTION_OnDownloadRebuildStart:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.OnDownloadRebuildStart(_arg0);
return true;
}
case TRANSACTION_OnDownloadRebuildFinished:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.OnDownloadRebuildFinished(_arg0);
return true;
}
case TRANSACTION_OnDownloadCompleted:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.OnDownloadCompleted(_arg0);
return true;
}
case TRANSACTION_connectionLost:
{
data.enforceInterface(DESCRIPTOR);
mathe.asdlibs.database.FileDownloadTransferModel _arg0;
if ((0!=data.readInt())) {
_arg0 = mathe.asdlibs.database.FileDownloadTransferModel.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
java.lang.String _arg1;
// The name may be null; writeString and readString carry null through unchanged.
_arg1 = data.readString();
this.connectionLost(_arg0, _arg1);
return true;
}
}
// Codes not listed here, including system codes, fall back to the Binder default handling.
return super.onTransact(code, data, reply, flags);
}
/**
 * Client-side marshaller: each method obtains a pooled Parcel, writes the token, the null flag and
 * the arguments, transacts, and recycles in finally so the Parcel is returned even when transact
 * throws.
 */
private static class Proxy implements mathe.asdlibs.database.IFileDownloadIPCCallback
{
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
return DESCRIPTOR;
}
@Override public void callback(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
// FLAG_ONEWAY with a null reply returns as soon as the data is queued; exceptions thrown by the
// receiver are never reported back to this caller.
mRemote.transact(Stub.TRANSACTION_callback, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void OnDownloadStarted(mathe.asdlibs.database.FileDownloadTransferModel transfer, long DownloadedSize, long FinalFileSize) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
// Sizes are written downloaded first, final second, matching the _arg1 then _arg2 reads in
// onTransact.
_data.writeLong(DownloadedSize);
_data.writeLong(FinalFileSize);
mRemote.transact(Stub.TRANSACTION_OnDownloadStarted, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void OnDownloadPaused(mathe.asdlibs.database.FileDownloadTransferModel transfer, long DownloadedSize, long FinalFileSize) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
_data.writeLong(DownloadedSize);
_data.writeLong(FinalFileSize);
mRemote.transact(Stub.TRANSACTION_OnDownloadPaused, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void onDownloadProcess(mathe.asdlibs.database.FileDownloadTransferModel transfer, double percent, long downloadedSize, int speedInKb) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
// A reply Parcel is needed only here, because this call waits for the receiver's status.
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
_data.writeDouble(percent);
_data.writeLong(downloadedSize);
_data.writeInt(speedInKb);
// Flags of 0 make the transaction synchronous, so the caller blocks until the receiver's
// onDownloadProcess returns.
mRemote.transact(Stub.TRANSACTION_onDownloadProcess, _data, _reply, 0);
// Rethrows an exception the receiver wrote into the reply; after writeNoException it returns
// normally.
_reply.readException();
}
finally {
_reply.recycle();
// Both Parcels go back to the pool on every path, including when transact or readException throws.
_data.recycle();
}
}
@Override public void OnDownloadFinished(mathe.asdlibs.database.FileDownloadTransferModel transfer, long DownloadedSize, long FinalFileSize) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
_data.writeLong(DownloadedSize);
_data.writeLong(FinalFileSize);
mRemote.transact(Stub.TRANSACTION_OnDownloadFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void OnDownloadRebuildStart(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_OnDownloadRebuildStart, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void OnDownloadRebuildFinished(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_OnDownloadRebuildFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void OnDownloadCompleted(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_OnDownloadCompleted, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void connectionLost(mathe.asdlibs.database.FileDownloadTransferModel transfer, java.lang.String exceptionName) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((transfer!=null)) {
_data.writeInt(1);
transfer.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
// Only the exception name string crosses the boundary, not the exception object itself.
_data.writeString(exceptionName);
mRemote.transact(Stub.TRANSACTION_connectionLost, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
}
/**
 * Codes are offsets from FIRST_CALL_TRANSACTION, for example onDownloadProcess is
 * FIRST_CALL_TRANSACTION + 3; Proxy and onTransact share these constants, so both processes must
 * be built with the same numbering.
 */
static final int TRANSACTION_callback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_OnDownloadStarted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_OnDownloadPaused = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_onDownloadProcess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_OnDownloadFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_OnDownloadRebuildStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_OnDownloadRebuildFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_OnDownloadCompleted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_connectionLost = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
}
/**
 * Implementers extend Stub and override these; through a Proxy each can throw RemoteException when
 * the transaction fails, for example if the receiving process has died.
 */
public void callback(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException;
public void OnDownloadStarted(mathe.asdlibs.database.FileDownloadTransferModel transfer, long DownloadedSize, long FinalFileSize) throws android.os.RemoteException;
public void OnDownloadPaused(mathe.asdlibs.database.FileDownloadTransferModel transfer, long downloadedSize, long FinalFileSize) throws android.os.RemoteException;
public void onDownloadProcess(mathe.asdlibs.database.FileDownloadTransferModel transfer, double percent, long downloadedSize, int speedInKb) throws android.os.RemoteException;
public void OnDownloadFinished(mathe.asdlibs.database.FileDownloadTransferModel transfer, long downloadedSize, long FinalFileSize) throws android.os.RemoteException;
public void OnDownloadRebuildStart(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException;
public void OnDownloadRebuildFinished(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException;
public void OnDownloadCompleted(mathe.asdlibs.database.FileDownloadTransferModel transfer) throws android.os.RemoteException;
public void connectionLost(mathe.asdlibs.database.FileDownloadTransferModel transfer, java.lang.String exceptionName) throws android.os.RemoteException;
}
