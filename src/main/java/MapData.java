/*
 * Reads map data from the stream that the source opens for an id: width, height, a tiled flag
 * byte, origin x and y, then a short count of layers, each a type byte followed by that layer's
 * bytes. Type 0 becomes a JointHolder wrapping a Joint read from the same stream; any other type
 * leaves a null entry.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class MapData
{
	public MapData(int id, StreamSource source)
		throws IOException
	{
		DataInputStream in = source.open(id);
		width = in.readInt();
		height = in.readInt();
		tiled = in.readByte() != 0;
		originX = in.readInt();
		originY = in.readInt();
		// readShort is signed, so a count above 32767 comes back negative and the array creation
		// throws NegativeArraySizeException.
		layers = new JointHolder[in.readShort()];
		for(int i = 0; i < layers.length; i++)
		{
			int type = in.readUnsignedByte();
			layers[i] = readLayer(type, in);
		}

	}

	private static JointHolder readLayer(int type, DataInputStream in)
		throws IOException
	{
		switch(type)
		{
		case 0:
			return new JointHolder(new Joint(in));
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
