package zalrivio.jroboplc.plugin.sounding;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zalrivio.jroboplc.core.AbstractModule;
import zalrivio.jroboplc.core.api.Configuration;
import zalrivio.jroboplc.core.api.Plugin;
import zalrivio.jroboplc.core.api.Tag;
import zalrivio.jroboplc.core.tags.TagRWInt;

/**
 * Plays sound files when tags are written. Every high-priority request is played in the same
 * cycle, but low-priority ones play one per cycle. Playback blocks the calling thread for the
 * length of each clip.
 */
@Deprecated
public class SoundingModule extends AbstractModule
{
	private  static int           SOUND_INIT_NUMBER = 10; // начальное число проигрываемых сигналов
	private  static int           SOUND_MAX_SEC_PLAY = 60; // максимальное время проигрывания одного файла в секундах 

	private final Logger logger = LoggerFactory.getLogger(SoundingModule.class);
	private static final Charset charset = Charset.forName("UTF-8");
	
	protected Tag tagError;
	protected Tag tagErrcnt;
	
	          String m_strPath;   // путь хранения, может быть пустым
	protected Map<String, String> 	 m_mapSndHigh	= new HashMap<String, String>(SOUND_INIT_NUMBER);  // список сигналов по ключу / высоких
	protected Map<String, String> 	 m_mapSndLow	= new HashMap<String, String>(SOUND_INIT_NUMBER);  // список сигналов по ключу / низких
	protected Map<String, TagRWInt>  m_mapTagHigh	= new HashMap<String, TagRWInt>(SOUND_INIT_NUMBER); // список тэгов
	protected Map<String, TagRWInt>  m_mapTagLow	= new HashMap<String, TagRWInt>(SOUND_INIT_NUMBER); // список тэгов
	
	protected LinkedList<String>	 m_queeSndsHigh = new LinkedList<String>(); // очередь проигрываемых файлов
	protected LinkedList<String>	 m_queeSndsLow = new LinkedList<String>(); // очередь проигрываемых файлов
	
	
	public SoundingModule(Plugin plugin, String name)
	{
		super(plugin, name);
	}

	@Override
	public boolean loadModule(Object conf)
	{
		Configuration cm = env.getConfiguration();
		// Статусные тэги 
		tagError  = tagtable.createBool("error", false);
		tagErrcnt = tagtable.createInt("errcnt", 0);
		// Папка, если звуки грузятся из одной папки - иногда удобно 
		m_strPath = cm.get(conf, "sndPath", "");
		// сигналы и тэги - высокие
		Object sndMaps =  cm.get(conf, "sndMapsHigh");
		// Each key gets a tag tg_H_<key>; writing 1 or more to it queues the mapped sound. A key
		// present in both maps gets separate tg_H_ and tg_L_ tags.
		cm.toMap(sndMaps).entrySet().stream()
		   .forEach(entr -> 
		   {
			   m_mapSndHigh.put(entr.getKey(), entr.getValue().toString());
			   m_mapTagHigh.put(entr.getKey(), tagtable.add(new TagRWInt("tg_H_"+entr.getKey(), 0, 0)));
   	       }
		);
		// сигналы и тэги - низкие
		sndMaps =  cm.get(conf, "sndMapsLow");
		cm.toMap(sndMaps).entrySet().stream()
		   .forEach(entr -> 
		   {
			   m_mapSndLow.put(entr.getKey(), entr.getValue().toString());
			   m_mapTagLow.put(entr.getKey(), tagtable.add(new TagRWInt("tg_L_"+entr.getKey(), 0, 0)));
   	       }
		);
		 return true;
	}

	@Override
	public boolean prepareModule()
	{
		return true;
	}

	@Override
	public boolean closedownModule()
	{
		return true;
	}
	
	@Override
	public boolean executeModule() 
	{
		// Ищем тэги, по которым стоят сигналы на проигрывание
		m_mapTagHigh.entrySet().stream()		// Пробежка по тэгам на высокое , если тэги включили, то добавляем в очередь
		.forEach(entry ->                      
		   {
			   TagRWInt tg = entry.getValue();
			   // Only a pending write counts, and it is consumed here, so a value that stays set
			   // does not replay every cycle. Writes below 1 are consumed without playing.
			   if ( tg.hasWriteValue() ) 
			   {
				   if ( tg.getWriteValInt() >= 1 ) 
				   {
			         String  strKey     = entry.getKey();
					 // push adds at the head and poll takes from the head, so sounds queued in one
					 // cycle play last-in first-out.
					 m_queeSndsHigh.push( m_mapSndHigh.get(strKey));
				   }
				   tg.setReadValInt(tg.getWriteValInt()); // сбросим флаг поступления нового значения и запишем полученное значение
			   }
   	       }
		                    );
		// Пробежка по тэгам на низкое, если тэги включили, то добавляем в очередь (второй приоритет)
		m_mapTagLow.entrySet().stream()
		.forEach(entry -> 
		{
			TagRWInt tg = entry.getValue();
			if ( tg.hasWriteValue() ) 
			{
				if ( tg.getWriteValInt() >= 1 ) 
				{
					  String  strKey     = entry.getKey();
					  m_queeSndsLow.push( m_mapSndLow.get(strKey));
				}
				tg.setReadValInt(tg.getWriteValInt()); // сбросим флаг поступления нового значения и запишем полученное значение
			}
		}
		);
		// Отработка очереди: если очереди не пусты, раздаем сигналы для проигрывания
	    while(! m_queeSndsHigh.isEmpty()) 
	    {  procsTagToSound( m_queeSndsHigh.poll() ); 	}   
	    // Runs after the high queue is fully drained; at most one low sound plays, the rest stay
	    // queued for later cycles.
	    if(! m_queeSndsLow.isEmpty()    ) 
	    {  procsTagToSound( m_queeSndsLow.poll()  ); 	}
		return true;
	}
	
	// метод проигрывания тэга
	boolean procsTagToSound(String str )
	{
	    boolean bProcsOk = true;
		// Returns false without touching the error tags.
		if(str == null) return false;
		if ( ! playSound(str) ) 
	  	{
            tagErrcnt.setInt(tagErrcnt.getInt() + 1);
			bProcsOk = false;
		}
		// error reflects only the latest attempt, while errcnt keeps counting failures.
		tagError.setBool(!bProcsOk);
		return bProcsOk;
	}
	
	// метод проигрывания файла, разворачивается слово с разделителем "//" и проигрываются в ручную
	private boolean playSound(String strBaseSound)
	{
	    // статус, что ошибки не было
		boolean         bResult = true;
		try {
		try {
		// Разворачивание переданного слова
            String[]      lst = strBaseSound.split("//");
			
			LinkedList<File> lstFiles = new LinkedList<File>();
			
			AudioInputStream audioStream = null;
			Clip clip = AudioSystem.getClip();
			// Пополнение списка файлов для проигрывания
			// Может быть запустить воспроизведение на время их загрузки/проверки?
			for (String item :  lst )
			{
				  // With sndPath "snd", item a.wav becomes snd/a.wav; an empty sndPath leaves the
				  // item as given.
				  item = m_strPath.isEmpty() ? item : m_strPath + "/" + item;
				  File file = new File(item);

			      // A missing file or a directory marks the result as failed, but the remaining
			      // files still play.
			      if((file.isDirectory()) || (!file.exists())) 
			      {
				    bResult = false;
			      } 
			      else 
				  {
				      lstFiles.push(file); 
			   	  }
			}
			while ( ! lstFiles.isEmpty() )
			{
				// Files are pushed at the head and taken from the tail, so playback follows the
				// order they were listed in.
				audioStream = AudioSystem.getAudioInputStream(lstFiles.pollLast());
				clip.open(audioStream);
				audioStream.close();
				clip.setFramePosition(0);
				clip.start();
				// Microseconds divided by 1000 gives milliseconds: a 2.5 s clip sleeps 2500 ms,
				// holding up this module's cycle for that time.
				Thread.sleep(clip.getMicrosecondLength()/1000);
				clip.stop();
				clip.close();
			}
	      } 
		  catch (Exception exc) 
		  {
		       // Any exception, including an unsupported format or an interrupted sleep, skips the
		       // remaining files and returns false.
		       bResult = false;
		       exc.printStackTrace(System.out);
		  }
		  return bResult;
	    } finally {
	        // разблокировали нигде не блочили
	    }
	}

	@Override
	protected boolean reload()
	{
		// If the new configuration fails to load, false is returned before closedown, so the
		// running module is left untouched.
		SoundingModule tmp = new SoundingModule(plugin, name);
		if (!tmp.load())
			return false;
		closedown();
		copySettingsFrom(tmp);
		m_strPath = tmp.m_strPath;
		m_queeSndsHigh.clear();
		m_queeSndsLow.clear();
		// Entries are merged into the existing sound maps; keys missing from the new configuration
		// keep their old values.
		tmp.m_mapSndHigh.entrySet().stream()
		.forEach(entry -> m_mapSndHigh.put(entry.getKey(), entry.getValue()));
		tmp.m_mapSndLow.entrySet().stream()
		.forEach(entry -> m_mapSndLow.put(entry.getKey(), entry.getValue()));
		return prepare();
	}
	
}
