package s3.command;

import application.sql.Account;
import application.sql.Proxy;
import application.utils.HibernateUtils;
import application.utils.MyProgressListener;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Owner;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.MultipleFileUpload;
import com.amazonaws.services.s3.transfer.TransferManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Classe per gestire le chiamate agli account rappresentato da @account
 * 
 * @param account
 */

public class Command {

	private Account account;
	private AWSCredentials credentials;
	private AmazonS3 s3;
	private static final int BUFFER_SIZE = 64 * 1024;

	private Logger log = LogManager.getLogger(Command.class);

	/**
	 * Creo la connessione con il server S3 rappresentato nell'account passato
	 * come plug
	 * 
	 * @param account
	 * @exception AmazonClientException
	 */

	public Command(Account account) {
		// Must be assigned before getClientConfig runs, because that method logs
		// account.getEndpoint().
		this.account = account;
		try {
			// Any failure here is rethrown as AmazonClientException, so a bad account stops
			// construction before a client exists.
			this.credentials = new BasicAWSCredentials(account.getAccesskey(), account.getSecretkey());

		} catch (Exception e) {

			throw new AmazonClientException("Cannot load the credentials" + e);
		}

		ClientConfiguration clientConfig = getClientConfig();

		// Path-style access puts the bucket in the URL path rather than the host name. US_EAST_1
		// is only the signing region for the custom endpoint.
		s3 = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(credentials))
				.withClientConfiguration(clientConfig)
				.withPathStyleAccessEnabled(true)
				.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(account.getEndpoint(),Regions.US_EAST_1.getName()))
				.build();

	}
	
	/**
	 * Costruisco la configurazione con o senza proxy
	 * 
	 * @return ClientConfiguration
	 */
	private ClientConfiguration getClientConfig(){
		
		// Plain HTTP is used for every endpoint, with or without a proxy.
		ClientConfiguration clientConfig = new ClientConfiguration().withProtocol(Protocol.HTTP);

		HibernateUtils hib = new HibernateUtils();
		Proxy p = hib.getProxy();

		// The proxy is applied only when a record exists and is enabled. Otherwise the client
		// connects directly.
		if (p != null && p.getIsenabled()) {

			clientConfig.setProxyHost(p.getIp());
			clientConfig.setProxyPort(p.getPorta());

			// Username and password are set independently, and only when non-empty, so a proxy may
			// get a username with no password.
			if (p.getCredEnables()) {
				if (p.getLogin() != null && p.getLogin().length() > 0) {
					clientConfig.setProxyUsername(p.getLogin());
				}
				if (p.getPassword() != null && p.getPassword().length() > 0) {
					clientConfig.setProxyPassword(p.getPassword());
				}

			}

		}

		// Forces the older S3 signer for every request, whatever the endpoint.
		clientConfig.setSignerOverride("S3SignerType");

		log.debug("account passato: endpoint="+account.getEndpoint());

	
		log.debug("proxy: "+p);
		
		return clientConfig;
	}

	/**
	 * Ritorno il client connesso al server S3
	 * 
	 * @return AmazonS3 Object
	 */
	public AmazonS3 getClient() {
		return s3;
	}

	/**
	 * Ottengo il proprietario dell'account
	 * 
	 * @return Owner
	 */
	
	public Owner getIam() throws AmazonServiceException, SdkClientException {

		return s3.getS3AccountOwner();
	}

	/**
	 * Ottengo la lista dei Bukets presenti
	 * 
	 * @return List<Bucket>
	 */
	
	public List<Bucket> getBucketList() throws AmazonServiceException, SdkClientException {

		return s3.listBuckets();

	}

	/**
	 * Ottengo la lista degli obj contenuti
	 * 
	 * @param bname
	 * @return ObjectListing
	 * 
	 */
	public ObjectListing getObjectList(String bname) throws AmazonServiceException, SdkClientException {
		ObjectListing lista;
		try {
			// If the URL-encoded listing fails for any reason, the request is retried once without
			// an encoding type. A second failure reaches the caller.
			lista = s3.listObjects(new ListObjectsRequest().withBucketName(bname).withEncodingType("url"));
		} catch (Exception e) {

			lista = s3.listObjects(new ListObjectsRequest().withBucketName(bname));
		}

		return lista;
	}

	/**
	 * Ottengo la lista degli obj contenuti (ListObjectV2)
	 * 
	 * @param bname
	 * @return ListObjectsV2Result
	 * 
	 */
	
	public ListObjectsV2Result getObjectList2(String bname) throws AmazonServiceException, SdkClientException {

		return s3.listObjectsV2(new ListObjectsV2Request().withBucketName(bname).withEncodingType("url"));

	}

	/**
	 * Ottengo il blocco successivo della lista degli obj
	 * 
	 * @param ol
	 * @return ObjectListing
	 */
	
	public ObjectListing getMoreObjectList(ObjectListing ol) {

		// The next request is built from this listing, so the encoding must be set before the
		// call.
		ol.setEncodingType("url");
		ObjectListing ol2 = s3.listNextBatchOfObjects(ol);
		ol2.setEncodingType("url");
		return ol2;

	}

	/**
	 * @param bname
	 * @return ObjectListing
	 * 
	 */
	public ObjectListing getObjectPrefixList(String bname, String prefix)
			throws AmazonServiceException, SdkClientException {

		return s3.listObjects(new ListObjectsRequest().withBucketName(bname).withEncodingType("url").withPrefix(prefix));

	}

	/**
	 * @param bname
	 * @return ObjectListing
	 * 
	 */
	public ObjectListing getObjectPrefixListDelimeter(String bname, String prefix)
			throws AmazonServiceException, SdkClientException {

		return s3.listObjects(new ListObjectsRequest().withBucketName(bname).withEncodingType("url").withPrefix(prefix)
				.withDelimiter("/"));

	}

	/**
	 * Ottieno il bucket
	 * 
	 * @param name
	 * @return Bucket
	 * 
	 */
	public Bucket getBucket(String name) throws AmazonServiceException, SdkClientException {

		// Each lookup lists all buckets again. The result is null when no name matches exactly.
		List<Bucket> l = this.getBucketList();

		for (Bucket bucket : l) {

			if (bucket.getName().equals(name))
				return bucket;
		}

		return null;

	}

	public void getBucketSize(String name) {

	}

	/**
	 * Creo un object nel bucket
	 * 
	 * @param bucketName
	 * @return PutObjectResult
	 * 
	 */
	public PutObjectResult creaObject(String bucketName, String nomefile, File f, Dialog<ButtonType> dialog)
			throws AmazonServiceException, SdkClientException {

		PutObjectRequest req = new PutObjectRequest(bucketName, nomefile, f);
		
			MyProgressListener myprog = new MyProgressListener(dialog);

			req.setGeneralProgressListener(myprog);

			return s3.putObject(req);
		
	

	}

	
	public PutObjectResult creaObject(String bucketName, String nomefile, File f)
			throws AmazonServiceException, SdkClientException {

		PutObjectRequest req = new PutObjectRequest(bucketName, nomefile, f);
		
			MyProgressListener myprog = new MyProgressListener();

			req.setGeneralProgressListener(myprog);

			return s3.putObject(req);
		
	

	}
	/**
	 * Creo un object nel bucket che contiene una serie di dati passata nel
	 * inputstream
	 * 
	 * @param bucketName
	 * @param is
	 * @param size la lunghezza dei dati dell'inputstream
	 * @return PutObjectResult
	 * 
	 */
	public PutObjectResult creaObject(String bucketName, String nomefile, InputStream is, long size, Dialog<ButtonType> dialog)
			throws AmazonServiceException, SdkClientException {

		ObjectMetadata metadata = new ObjectMetadata();
		// A known length lets the SDK stream the data without buffering it all to learn its size.
		// It must equal the number of bytes the stream yields.
		metadata.setContentLength(size);

		PutObjectRequest req = new PutObjectRequest(bucketName, nomefile, is, metadata);
MyProgressListener myprog = new MyProgressListener(dialog);

		req.setGeneralProgressListener(myprog);

		return s3.putObject(req);

	}

	/**
	 * 
	 * Ritorno un oggetto S3
	 * 
	 * @param bucketName
	 * @param nomefile
	 * @return S3Object
	 */
	public S3Object getObject(String bucketName, String nomefile) throws AmazonServiceException, SdkClientException {

		GetObjectRequest req = new GetObjectRequest(bucketName, nomefile);

		MyProgressListener myprog = new MyProgressListener();
		
		req.setGeneralProgressListener(myprog);

		return s3.getObject(req);

	}
	

	/**
	 * 
	 * Ritorno un oggetto S3
	 * 
	 * @param bucketName
	 * @param nomefile
	 * @return S3Object
	 */
	public S3Object getObject(String bucketName, String nomefile, Dialog<ButtonType> dialog) throws AmazonServiceException, SdkClientException {

		GetObjectRequest req = new GetObjectRequest(bucketName, nomefile);

		MyProgressListener myprog = new MyProgressListener(dialog);
		
		req.setGeneralProgressListener(myprog);

		return s3.getObject(req);

	}

	public void renameObj(String bucketName, String nomefile, String newbucketName, String newName) {
       
		CopyObjectRequest req = new CopyObjectRequest(bucketName, nomefile, newbucketName, newName);

		// The source is deleted only after the copy returns a result. If the copy throws, the
		// original object stays in place.
		CopyObjectResult res = s3.copyObject(req);

		if (res != null) {
			s3.deleteObject(bucketName, nomefile);

		}

	}

	/**
	 * Cancello un oggetto all'interno del bukcet
	 * 
	 * @param bucketName
	 * @param nomefile
	 */
	public void delObject(String bucketName, String nomefile) throws AmazonServiceException, SdkClientException {

		s3.deleteObject(bucketName, nomefile);
	}

	/**
	 * Ottengo i metadati
	 * 
	 * @return ObjectMetadata
	 * 
	 */
	public ObjectMetadata getObjectMetadata(String bucketName, String nomefile)
			throws AmazonServiceException, SdkClientException {

		return s3.getObjectMetadata(bucketName, nomefile);

	}

	/**
	 * Controllo se esiste un obj
	 * 
	 * @return ObjectListing
	 * 
	 */
	public ObjectListing chkObject(String bucketName, String nomefile) throws AmazonServiceException, SdkClientException {

		// Works as a prefix match, so "a" also matches "ab". The delimiter groups deeper keys
		// under common prefixes instead of listing them.
		return s3.listObjects(new ListObjectsRequest().withBucketName(bucketName).withEncodingType("url")
				.withPrefix(nomefile).withDelimiter("/"));

	}

	/**
	 * Crea file temporaneo vuoto, cancellato all'uscita
	 * 
	 * @return File
	 * @throws IOException 
	 */
	public static File createEmptyFile() throws IOException {

			// The file is empty as soon as it is created. The writer below opens and closes it
			// without writing anything.
			File file = File.createTempFile("aws-java-sdk-", "");
			file.deleteOnExit();

			Writer writer = new OutputStreamWriter(new FileOutputStream(file));
			writer.close();

			return file;
			
	}
	
	/**
	 * Copia un'intera cartella dal local al bucket
	 * @param bucketName
	 * @param nomefile
	 * @param dir
	 * @return
	 */
	public MultipleFileUpload copyFolder_to_S3(String bucketName, String nomefile,File dir){
		
		TransferManager tm = new TransferManager(s3);
		
		// The prefix becomes the start of every uploaded key, and subdirectories are included. The
		// upload runs in the background, and the returned handle tracks it.
		return tm.uploadDirectory(bucketName, nomefile, dir, true);
		
	}
	
	/**
	 * Copia un'intera cartella dal bucket al local, ogni file nel percorso relativo al prefisso
	 * @param bucketName
	 * @param nomefile
	 * @param dir
	 */
	public void copyFolder_from_S3(String bucketName, String nomefile,File dir){
		
		TransferManager tm = new TransferManager(s3);
		
		// Keys ending in "/" are folder markers and are skipped. The local path is the key without
		// the prefix: prefix "a/b/" and key "a/b/c/d.txt" give dir/c/d.txt. The downloads start
		// asynchronously, and the method returns without waiting for them.
		for (S3ObjectSummary o : S3Objects.withPrefix(s3, bucketName, nomefile)) {
			if (!o.getKey().endsWith("/"))
				tm.download(bucketName, o.getKey(), new File(dir, o.getKey().substring(nomefile.length())));
		}
	}

}
