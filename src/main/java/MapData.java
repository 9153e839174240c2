import java.io.DataInputStream;
import java.io.IOException;

public class MapData
{
	public MapData(int i, StreamSource streamsource)
		throws IOException
	{
		DataInputStream datainputstream = streamsource.open(i);
		// The fields are read in a fixed order: width, height, tiled byte, origin, then a signed
		// short layer count. A negative count throws.
		width = datainputstream.readInt();
		height = datainputstream.readInt();
		tiled = datainputstream.readByte() != 0;
		originX = datainputstream.readInt();
		originY = datainputstream.readInt();
		layers = new JointHolder[datainputstream.readShort()];
		for(int j = 0; j < layers.length; j++)
		{
			// Each layer begins with an unsigned type byte. Only type 0 is read; other types leave
			// a null entry.
			int k = datainputstream.readUnsignedByte();
			layers[j] = readLayer(k, datainputstream);
		}

	}

	private static JointHolder readLayer(int i, DataInputStream datainputstream)
		throws IOException
	{
		switch(i)
		{
		case 0:
			return new JointHolder(new Joint(datainputstream));
		}
		return null;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public JointHolder[] getLayers()
	{
		return layers;
	}

	private int width;
	private int height;
	private boolean tiled;
	private JointHolder layers[];
	private final int originX;
	private final int originY;
}
