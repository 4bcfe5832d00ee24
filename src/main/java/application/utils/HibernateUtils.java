package application.utils;

import application.Main;
import application.sql.Account;
import application.sql.Bookmark;
import application.sql.Proxy;
import application.sql.Sync;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Accesso al database H2 contenuto nella cartella indicata dalla chiave db di app.properties.
 * La SessionFactory e' unica per l'applicazione e viene creata alla prima richiesta; le tabelle
 * delle entita' sono create da Hibernate (hibernate.cfg.xml).
 */
public class HibernateUtils {

	private static SessionFactory sessionFactory;

	/**
	 * synchronized so that two threads asking at the same time build only one SessionFactory.
	 */
	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			// For example, a dbpath of /home/u/db gives the URL jdbc:h2:/home/u/db/database.
			File db = new File(Main.getAppConfig().getDbpath(), "database");
			// setProperty runs after configure(), so this URL replaces any URL set in
			// hibernate.cfg.xml.
			sessionFactory = new Configuration().configure()
					.setProperty("hibernate.connection.url", "jdbc:h2:" + db.getAbsolutePath())
					.buildSessionFactory();
		}
		return sessionFactory;
	}

	/**
	 * Apre una nuova sessione; chi la riceve deve chiuderla.
	 * 
	 * @return Session
	 */
	public Session getSession() {
		return getSessionFactory().openSession();
	}

	/**
	 * Ritorna tutti gli Account in una lista modificabile.
	 * 
	 * @return List<Account>
	 */
	public List<Account> getAccounts() {
		// Each call opens and closes its own session. Returned entities are therefore detached,
		// and later changes to them need a new save.
		try (Session session = getSession()) {
			return new ArrayList<>(session.createNamedQuery("Account.findAll", Account.class).list());
		}
	}

	public Account getAccountById(int id) {
		try (Session session = getSession()) {
			// Returns null when no Account has this id.
			return session.get(Account.class, id);
		}
	}

	public void deleteAccountById(int id) {
		deleteById("Account", id);
	}

	/**
	 * Ritorna il Proxy salvato, oppure null se non ne e' stato salvato nessuno.
	 * 
	 * @return Proxy
	 */
	public Proxy getProxy() {
		try (Session session = getSession()) {
			// setMaxResults(1) keeps uniqueResult from throwing if the table holds more than one
			// row.
			return session.createQuery("from Proxy", Proxy.class).setMaxResults(1).uniqueResult();
		}
	}

	public List<Sync> getSync() {
		try (Session session = getSession()) {
			return session.createNamedQuery("Sync.findAll", Sync.class).list();
		}
	}

	public void deleteSyncById(int id) {
		deleteById("Sync", id);
	}

	/**
	 * Ritorna i Preferiti dell'Account con l'id passato (-100 per il computer locale).
	 * 
	 * @param idAccount
	 * @return List<Bookmark>
	 */
	public List<Bookmark> getBookByAccount(int idAccount) {
		try (Session session = getSession()) {
			return session.createQuery("from Bookmark where idAccount = :idAccount", Bookmark.class)
					.setParameter("idAccount", idAccount).list();
		}
	}

	public void addPreferito(Bookmark b) {
		try (Session session = getSession()) {
			Transaction tx = session.beginTransaction();
			// save assigns the id from BOOKMARK_SEQUENCE; the row is written only by the commit.
			session.save(b);
			tx.commit();
		}
	}

	public void deleteBookmarkById(int id) {
		deleteById("Bookmark", id);
	}

	private void deleteById(String entity, int id) {
		try (Session session = getSession()) {
			Transaction tx = session.beginTransaction();
			// A bulk HQL delete that goes straight to the database. An id that does not exist
			// removes nothing and raises no error.
			session.createQuery("delete from " + entity + " where id = :id").setParameter("id", id).executeUpdate();
			tx.commit();
		}
	}
}
